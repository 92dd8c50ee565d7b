/*
 * Keeps the pages and titles of MyProductFragmentTabsAdapter and hands only tab-view drawing to a
 * private KidsFeaturedFragmentTabsAdapter built on the same fragment.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.view.View

import androidx.fragment.app.Fragment

/**
 * The audiobook and e-book tabs of the kids "my list", drawn with the kids home's tab images.
 */
class KidsMyProductFragmentTabsAdapter(fragment: Fragment) : MyProductFragmentTabsAdapter(fragment) {
    private val kidsTabs = KidsFeaturedFragmentTabsAdapter(fragment)

    /**
     * Forwards context, position and selectedTabPosition unchanged, so each tab gets the view the
     * kids featured tabs would draw for that position.
     */
    fun getTabView(context: Context, position: Int, selectedTabPosition: Int): View =
        kidsTabs.getTabView(context, position, selectedTabPosition)
}
