/*
 * A screen with three tabs, news, podcasts and newsstand, each backed by its own list fragment.
 * The screen is laid out as a ViewPager2 with a TabLayout bound to it. BaseFragment inflates the
 * layout, and onViewCreated builds the adapter and pages on every new view.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Bundle
import android.view.View

import androidx.viewpager2.widget.ViewPager2

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.MyProductFragmentTabsAdapter
import br.com.brisatia.ubookapp.ui.fragment.news.MyNewsListFragment

import com.cioccarellia.kite.Kite
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * The Minha lista tab of this flavour: the customer's news, podcasts and newsstand items as tabs.
 */
class MainMyProductListFragment : BaseFragment() {

    companion object {
        fun newInstance(): MainMyProductListFragment {
            return MainMyProductListFragment()
        }
    }

    var adapter: MyProductFragmentTabsAdapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // super runs first, so the toolbar lookup and the createAll, bindAll and layoutAll hooks
        // are done before the pages are set up.
        super.onViewCreated(view, savedInstanceState)

        // A fresh adapter is built for each new view. The pages are added in order, so positions
        // 0, 1 and 2 are news, podcasts and newsstand.
        val adapter = MyProductFragmentTabsAdapter(this)
        adapter.add(MyNewsListFragment.newInstance(), Kite.string[R.string.navigation_news])
        adapter.add(MyProductListFragment.newInstance("podcast"), Kite.string[R.string.tab_label_podcasts_view])
        adapter.add(MyProductListFragment.newInstance("newsstand"), Kite.string[R.string.tab_label_newsstand_view])
        // The field only keeps the latest adapter; the tab lambda below uses the local one, which
        // cannot be null.
        this.adapter = adapter

        // The layout must contain viewPager and tabs, because both are used as non-null views.
        val viewPager: ViewPager2 = view.findViewById(R.id.viewPager)
        viewPager.adapter = adapter
        // attach() binds the tabs to the pager; each tab's label comes from the title stored with
        // the page at the same position.
        TabLayoutMediator(view.findViewById<TabLayout>(R.id.tabs), viewPager) { tab, position ->
            tab.text = adapter.getTitle(position)
        }.attach()
    }

    override fun getFragmentLayout(): Int = R.layout.fragment_main_my_product_list
}
