/*
 * Keeps fragments and tab titles in two parallel lists for a ViewPager2 host. add appends to both
 * so their indices match, and getTitle returns an empty string for any position past the last
 * title.
 */
package br.com.brisatia.ubookapp.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import br.com.brisatia.ubookapp.ui.fragment.BaseFeaturedFragment

open class FeaturedFragmentTabsAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    private var listFragments: ArrayList<BaseFeaturedFragment> = arrayListOf()
    private var listFragmentsTitle: ArrayList<String> = arrayListOf()


    fun add(fragment: BaseFeaturedFragment, title: String) {
        listFragments.add(fragment)
        listFragmentsTitle.add(title)
    }

    override fun getItemCount() = listFragments.size

    /**
     * Hands back the stored instance instead of building a new fragment.
     */
    override fun createFragment(position: Int) = listFragments[position]

    fun getTitle(position: Int): String {
        if (position < listFragmentsTitle.size) {
            return listFragmentsTitle[position]
        }
        return ""
    }

}
