/*
 * Shows the featured page of one page layout id in BaseActivity's container. newIntent stores the
 * id as an extra, and getFragmentInstance reads it back.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.news.views.FeaturedFragmentForId

/**
 * A featured page by its page layout id (FeaturedFragmentForId, with its back button), opened over a
 * featured page by a layout banner.
 */
class FeaturedForIdActivity : BaseActivity() {

    override fun getFragmentInstance(): BaseFragment =
        FeaturedFragmentForId.newInstance(intent.getLongExtra(EXTRA_PAGE_LAYOUT_ID, 0))

    companion object {
        private const val EXTRA_PAGE_LAYOUT_ID = "pageLayoutId"

        fun newIntent(context: Context, pageLayoutId: Long): Intent =
            Intent(context, FeaturedForIdActivity::class.java).putExtra(EXTRA_PAGE_LAYOUT_ID, pageLayoutId)
    }
}
