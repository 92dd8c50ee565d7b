/*
 * Hosts the kids home in a BaseActivity and handles the parental gate's result through
 * KidsDialogListener.
 */
package br.com.brisatia.ubookapp.ui.kids.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.activity.MainNavigationActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.kids.fragment.KidsDialogFragment
import br.com.brisatia.ubookapp.ui.kids.fragment.KidsMainFeaturedFragment
import com.brisatia.helper.SharedDataHelper

/**
 * The kids home (KidsMainFeaturedFragment). Leaving it goes through the parental gate: only a
 * passed gate opened from the exit button (source 1) ends kids mode and returns to the main
 * navigation.
 */
class KidsActivity : BaseActivity(), KidsDialogFragment.KidsDialogListener {

    override fun getFragmentInstance(): BaseFragment = KidsMainFeaturedFragment.newInstance()

    override fun onCloseKidsDialogFragment(success: Boolean, source: Int) {
        // A failed gate, or one opened from any source but 1, leaves kids mode unchanged.
        if (!success || source != 1) return
        // Cleared first, so a later launch does not start in kids mode.
        SharedDataHelper.setStartOnKidsMode(false)
        // CLEAR_TOP clears activities above an existing main navigation in the task, and finish
        // removes this screen.
        startActivity(MainNavigationActivity.newIntent(this).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        finish()
    }

    companion object {
        fun newIntent(context: Context): Intent = Intent(context, KidsActivity::class.java)
    }
}
