/*
 * Opens a product list screen whose fragment takes its arguments unchanged from the bundle that
 * newIntent packs under one extra key.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.ProductListFragment

/**
 * A list of products (a category's, a carousel's) opened from outside a product screen
 * (AppUtil.goToProductListFragmentFrom...); the extras are the list fragment's arguments.
 */
class ProductListActivity : BaseActivity() {

    /**
     * The bundle is handed over as is; a missing extra gives the fragment null arguments.
     */
    override fun getFragmentInstance(): BaseFragment =
        ProductListFragment().apply { arguments = intent.getBundleExtra(EXTRA_ARGUMENTS) }

    companion object {
        private const val EXTRA_ARGUMENTS = "arguments"

        fun newIntent(context: Context, arguments: Bundle): Intent =
            Intent(context, ProductListActivity::class.java).putExtra(EXTRA_ARGUMENTS, arguments)
    }
}
