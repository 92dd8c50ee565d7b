/*
 * Handles back for fragments on a back stack: the topmost entry of the parent fragment manager is
 * popped, or the activity finishes when the stack is empty.
 */
package br.com.brisatia.ubookapp.ui.fragment;

import androidx.fragment.app.FragmentManager;

/**
 * A fragment that back leaves: it is popped from its fragment manager, or, the first on the
 * stack, closes its activity.
 */
public class BackStackFragment extends BaseFragment {

    public void onBackPressed() {
        FragmentManager fragmentManager = getParentFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) fragmentManager.popBackStack();
        else requireActivity().finish();
    }
}
