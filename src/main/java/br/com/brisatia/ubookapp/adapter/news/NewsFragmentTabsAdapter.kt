package br.com.brisatia.ubookapp.adapter.news

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import br.com.brisatia.ubookapp.ui.fragment.news.NewsItemListFragment

class NewsFragmentTabsAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    /**
     * Kept index-aligned with listFragmentsTitle; add() appends to both, so position N has
     * fragment and title N.
     */
    private val listFragments: MutableList<NewsItemListFragment> = mutableListOf()
    private val listFragmentsTitle: MutableList<String> = mutableListOf()

    fun add(fragment: NewsItemListFragment, title: String) {
        listFragments.add(fragment)
        listFragmentsTitle.add(title)
    }

    override fun getItemCount(): Int {
        return listFragments.size
    }

    override fun createFragment(position: Int): Fragment {
        // Returns the stored instance, so each position always maps to the same fragment object.
        return listFragments[position]
    }

    fun getItem(position: Int): NewsItemListFragment {
        return listFragments[position]
    }

    /**
     * Positions past the title list return an empty string instead of throwing.
     */
    fun getTitle(position: Int): String {
        return if (position < listFragmentsTitle.size) {
            listFragmentsTitle[position]
        } else ""
    }
}
