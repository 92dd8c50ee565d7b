/*
 * Hosts KidsMainMyProductListFragment in the shared BaseActivity frame; getFragmentInstance is all
 * it supplies.
 */
package br.com.brisatia.ubookapp.ui.kids.activity

import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.kids.fragment.KidsMainMyProductListFragment

/**
 * The kids "my list" screen, opened from the kids home: KidsMainMyProductListFragment, the kids
 * list's audiobooks and e-books as two tabs.
 */
class KidsMyProductListActivity : BaseActivity() {

    override fun getFragmentInstance(): BaseFragment = KidsMainMyProductListFragment.newInstance()
}
