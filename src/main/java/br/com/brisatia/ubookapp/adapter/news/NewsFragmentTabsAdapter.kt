package br.com.brisatia.ubookapp.adapter.news

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import br.com.brisatia.ubookapp.ui.fragment.news.NewsItemListFragment

class NewsFragmentTabsAdapter(private val fragment: Fragment) : FragmentStateAdapter(fragment) {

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
        // A new fragment with the page's arguments each time: the adapter destroys a page far
        // from view and asks for it again, restoring its saved state into the new one.
        return NewsItemListFragment().apply { arguments = listFragments[position].arguments }
    }

    /**
     * The page's fragment as shown, also one restored after a rotation (FragmentStateAdapter tags
     * it "f" and its item id, the position); null until the page is placed.
     */
    fun getItem(position: Int): NewsItemListFragment? {
        return fragment.childFragmentManager.findFragmentByTag("f$position") as NewsItemListFragment?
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
