/*
 * Hosts RadioCategoryListFragment in the shared BaseActivity frame, and builds the plain explicit
 * intent, with no extras, that opens it.
 */
package br.com.brisatia.ubookapp.ui.radio.categorylist.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.radio.categorylist.views.RadioCategoryListFragment

/**
 * The radio categories (RadioCategoryListFragment), opened with AppUtil.goToRadioCategoryList.
 */
class RadioCategoryListActivity : BaseActivity() {

    /**
     * The fragment checks whether its host is this activity to decide whether to show a back
     * button.
     */
    override fun getFragmentInstance(): BaseFragment = RadioCategoryListFragment()

    companion object {
        fun newIntent(context: Context): Intent = Intent(context, RadioCategoryListActivity::class.java)
    }
}
