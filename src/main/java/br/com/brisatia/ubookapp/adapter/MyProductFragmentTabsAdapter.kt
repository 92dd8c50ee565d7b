/*
 * Holds fragment and title pairs in one list that both the pager (item count, fragment per
 * position) and the tab labels read, so titles and pages share indexes. add does not notify the
 * pager, so pages are expected to be added before it is attached.
 */
package br.com.brisatia.ubookapp.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * The tabs of a "Minha lista" screen: each page a list fragment under its title, in the order
 * they are added.
 */
open class MyProductFragmentTabsAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    private val pages = ArrayList<Pair<Fragment, String>>()

    fun add(fragment: Fragment, title: String) {
        pages.add(fragment to title)
    }

    override fun getItemCount() = pages.size

    /**
     * Returns the stored instance that was passed to add, not a newly built fragment.
     */
    override fun createFragment(position: Int) = pages[position].first

    /**
     * A position with no page gives an empty title instead of throwing.
     */
    fun getTitle(position: Int): String = pages.getOrNull(position)?.second ?: ""
}
