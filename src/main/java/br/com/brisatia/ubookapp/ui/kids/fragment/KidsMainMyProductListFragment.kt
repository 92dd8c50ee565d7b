/*
 * Builds the kids "my list" screen as two tabs, one hosting a KidsMyProductListFragment for
 * "audiobook" and one for "ebook". onViewCreated fills the tab adapter, styles the TabLayout, then
 * binds the ViewPager2 and attaches a TabLayoutMediator, which creates one tab per adapter page
 * with the title from getTitle. Only after that does it run updateTabImages and
 * setupTabLayoutAccessibility, because both walk tabs that exist only once the mediator is
 * attached. User swiping is disabled, so pages change only through tab selection, and each
 * selection rebuilds every tab's custom view.
 */
package br.com.brisatia.ubookapp.ui.kids.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.ImageButton

import androidx.viewpager2.widget.ViewPager2

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.KidsMyProductFragmentTabsAdapter
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class KidsMainMyProductListFragment : BaseFragment() {

    companion object {
        fun newInstance(): KidsMainMyProductListFragment {
            return KidsMainMyProductListFragment()
        }
    }

    /**
     * All three are set only in onViewCreated; every other method reaches them through null-safe
     * calls, so it does nothing if called before the view exists.
     */
    private var adapter: KidsMyProductFragmentTabsAdapter? = null
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager2? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(R.string.tab_my_product_list)

        // Removes the toolbar's elevation shadow above the tab strip.
        toolbar?.elevation = 0f

        adapter = KidsMyProductFragmentTabsAdapter(this)
        tabLayout = view.findViewById(R.id.tabs)
        viewPager = view.findViewById(R.id.viewPager)

        // The order of add calls sets the tab positions: audiobook is position 0 and ebook is
        // position 1. The titles stored here are what getTitle returns and what
        // setupTabLayoutAccessibility compares against.
        adapter?.add(
            KidsMyProductListFragment.newInstance("audiobook"),
            Kite.string[R.string.tab_label_audiobook_view]
        )

        adapter?.add(
            KidsMyProductListFragment.newInstance("ebook"),
            Kite.string[R.string.tab_label_book_view]
        )

        tabLayout?.let { tabLayout ->
            tabLayout.setSelectedTabIndicatorColor(Kite.color[R.color.transparent])
            tabLayout.setBackgroundColor(Kite.color[R.color.kidsBackground])
            // Normal and selected text both get the same colour, so text colour does not mark the
            // selection.
            tabLayout.setTabTextColors(
                Kite.color[R.color.white],
                Kite.color[R.color.white]
            )
            // Only onTabSelected acts: it redraws every tab, because each tab's view depends on
            // which tab is selected.
            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    updateTabImages()
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }
            })
            adjustTabLayoutWidth()
        }


        tabLayout?.let { tabLayout ->
            viewPager?.let { viewPager ->
                viewPager.adapter = adapter
                // Computed after the adapter is assigned, from that adapter and the low-RAM flag.
                viewPager.offscreenPageLimit =
                    UIUtil.getAdapterSafeItemCount(adapter, isLowRamDevice())
                TabLayoutMediator(tabLayout, viewPager) { tab, position ->
                    tab.text = adapter?.getTitle(position)
                }.attach()
                // Turns off swiping between pages; the mediator still switches pages when a tab is
                // tapped.
                viewPager.isUserInputEnabled = false
            }
        }

        // Builds the custom views for the current selection even if no selection event has fired
        // yet.
        updateTabImages()
        showCompanyLogoOnToolbar()
        setupTabLayoutAccessibility()
    }

    override fun createAll(view: View) {
        super.createAll(view)

        // Finishes the whole hosting activity, not just this fragment, which leaves the kids area.
        view.findViewById<ImageButton>(R.id.btExitKids)?.setOnClickListener {
            activity?.finish()
        }
    }

    private fun setupTabLayoutAccessibility() {
        tabLayout?.let { tabLayout ->
            val tabCount = tabLayout.tabCount
            for (i in 0 until tabCount) {
                val tab: TabLayout.Tab? = tabLayout.getTabAt(i)
                val tabTitle = tab?.text?.toString()

                // Matches tab text against the same string resources used as titles, so it relies
                // on getTitle returning those exact strings. Text that matches neither becomes its
                // own description, and a tab with no text gets a null description.
                if (tabTitle == Kite.string[R.string.tab_label_audiobook_view]) {
                    tab?.contentDescription = Kite.string[R.string.accessibility_tab_label_audiobook_view]

                } else if (tabTitle == Kite.string[R.string.tab_label_book_view]) {
                    tab?.contentDescription = Kite.string[R.string.accessibility_tab_label_book_view]

                } else {
                    tab?.contentDescription = tabTitle
                }
            }
        }
    }

    /**
     * Fixed mode with fill gravity splits the width equally between the two tabs.
     */
    private fun adjustTabLayoutWidth() {
        tabLayout?.tabGravity = TabLayout.GRAVITY_FILL
        tabLayout?.tabMode = TabLayout.MODE_FIXED
    }

    private fun updateTabImages() {
        tabLayout?.let { tabLayout ->
            for (i in 0 until tabLayout.tabCount) {
                tabLayout.getTabAt(i)?.let { tab ->
                    adapter?.let { adapter ->
                        context?.let { context ->
                            tab.customView = null
                            tab.customView = adapter.getTabView(
                                context,
                                i,
                                tabLayout.selectedTabPosition
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplies the same fixed, fill-width tab settings as adjustTabLayoutWidth after a
        // configuration change.
        tabLayout?.tabGravity = TabLayout.GRAVITY_FILL
        tabLayout?.tabMode = TabLayout.MODE_FIXED
    }

    override fun getFragmentLayout(): Int = R.layout.kids_fragment_main_my_product_list

    override fun getScreenNameForAnalytics(): String = "Minha Lista"

    override fun getScreenTypeForAnalytics(): String = "my-list"

    override fun getToolbarBackgroundColor(): Int = R.color.kidsBackground

    override fun getToolbarTextColor(): Int = R.color.white

    override fun getViewBackgroundColor(): Int = R.color.kidsBackground
}
