/*
 * Builds a tabbed featured screen: setupTabs counts the featured sections the marketplace enables
 * and adds one page per section to the adapter, and onViewCreated binds that adapter to a
 * ViewPager2 through TabLayoutMediator. The computed tabQuantity then decides whether the tab
 * strip is hidden and whether tabs are fixed or scrollable, both at creation and on rotation.
 * Optional toolbar buttons are shown or hidden by environment checks. A sticky EventBus event
 * jumps to the page whose featuredTab matches, and a double tap on the tab pops the back stack and
 * returns to the first page.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.ImageButton

import androidx.viewpager2.widget.ViewPager2

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.FeaturedFragmentTabsAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ItemNavigationEnum
import br.com.brisatia.ubookapp.event.EventChangeFeaturedTab
import br.com.brisatia.ubookapp.interfaces.FragmentTabDoubleClick
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin

import com.cioccarellia.kite.Kite
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.brisatia.core.ApplicationCore
import com.brisatia.helper.EnvironmentHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainFeaturedFragment : BackStackFragment(), FragmentTabDoubleClick {

    /**
     * Created in onViewCreated before setupTabs runs; since setupTabs uses adapter?.add, calling
     * it while this is null adds no pages.
     */
    var adapter: FeaturedFragmentTabsAdapter? = null
    /**
     * Recomputed by setupTabs from the same eight flags that add pages, so it ranges from 0 to 8
     * and matches the number of pages added in that call.
     */
    var tabQuantity = 0
    var itemNavigation: ItemNavigationEnum? = null
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager2? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        setupToolbar(R.string.tab_featured)

        adapter = FeaturedFragmentTabsAdapter(this)

        tabLayout = view.findViewById(R.id.tabs)
        viewPager = view.findViewById(R.id.viewPager)
        // Swiping is disabled, so pages change only through tab taps, onTabDoubleClick or the
        // featured-tab event.
        viewPager?.isUserInputEnabled = false

        // Must run after the adapter exists and before tabQuantity is read below.
        setupTabs()


        if (tabLayout != null) {

            // With a single section the strip is hidden; setupTabs also swaps in the single-tab
            // General page in that case.
            if (tabQuantity == 1) {
                tabLayout!!.visibility = View.GONE
            } else {
                tabLayout!!.setSelectedTabIndicatorColor(Kite.color.get(Application.instance.appData.currentTheme.tabIndicatorColor))
                tabLayout!!.setBackgroundColor(Kite.color.get(Application.instance.appData.currentTheme.tabBackgroundColor))
                tabLayout!!.setTabTextColors(Kite.color.get(Application.instance.appData.currentTheme.tabTextColor), Kite.color.get(Application.instance.appData.currentTheme.tabTextColor))
                adjustTabLayoutWidth()
            }

            if (viewPager != null) {
                viewPager!!.adapter = adapter
                // The limit comes from UIUtil using the adapter and the low-RAM flag.
                viewPager!!.offscreenPageLimit = UIUtil.getAdapterSafeItemCount(adapter, isLowRamDevice)
                // Each tab takes the adapter title at the same position, so tab order follows the
                // order of the add calls in setupTabs.
                TabLayoutMediator(tabLayout!!, viewPager!!) { tab, position ->
                    tab.text = adapter?.getTitle(position)
                }.attach()
            }
        }

        val btAccountRight = view.findViewById<ImageButton>(R.id.btAccountRight)
        // findViewById returns null when the layout lacks the view, so each button here is
        // optional.
        if (btAccountRight != null) {
            if (EnvironmentUtil.showBtAccountRight()) {
                btAccountRight.setColorFilter(
                    Kite.color.get(
                        Application.instance.appData.currentTheme.toolbarIconColor
                    )
                )
                btAccountRight.setOnClickListener { AppUtil.goToAccountActivity(activity) }
            } else {
                btAccountRight.visibility = View.GONE
            }
        }

        val btAccountLeft = view.findViewById<ImageButton>(R.id.btAccountLeft)
        if (btAccountLeft != null) {
            if (EnvironmentUtil.showBtAccountLeft()) {
                btAccountLeft.setColorFilter(
                    Kite.color.get(
                        Application.instance.appData.currentTheme.toolbarIconColor
                    )
                )
                btAccountLeft.setOnClickListener { AppUtil.goToAccountActivity(activity) }
            } else {
                btAccountLeft.visibility = View.GONE
            }
        }

        val btExplore = view.findViewById<ImageButton>(R.id.btExplore)
        if (btExplore != null) {
            if (EnvironmentUtil.showBtExploreOnMainFeaturedFragment(itemNavigation)) {
                btExplore.setVisibility(View.VISIBLE)
                // The cast happens when the button is set up, not on click, so the host must be a
                // BaseActivity whenever the explore button is shown.
                val baseActivity = activity as BaseActivity
                btExplore.setOnClickListener {
                    if (context != null) {
                        // These builds open the search fragment; all others push an
                        // ExploreFragment onto the activity's current fragment manager.
                        if (EnvironmentHelper.isBrisatiaJornais()) {
                            AppUtil.goToSearchFragment(context, "")
                        } else {
                            UtilKotlin.addFragment(
                                ExploreFragment.newInstance(true),
                                baseActivity.currentFragmentManager
                            )
                        }
                    }
                }
            } else {
                btExplore.setVisibility(View.GONE)
            }
        }

        // Usa a logo da empresa na toolbar
        showCompanyLogoOnToolbar()

        // Runs after the mediator is attached, because it reads the tab texts the mediator sets.
        setupTabLayoutAccessibility()
    }

    fun setupTabs() {

        // Reset so that a repeated call does not add to the previous count.
        tabQuantity = 0

        // Example: with only home, general and ebook enabled the count is 3, which later selects
        // MODE_FIXED.
        if (ApplicationCore.shared().marketplace.hasFeaturedHome) tabQuantity++
        if (ApplicationCore.shared().marketplace.hasFeaturedGeneral) tabQuantity++
        if (ApplicationCore.shared().marketplace.hasFeaturedAudiobook) tabQuantity++
        if (ApplicationCore.shared().marketplace.hasFeaturedUplay) tabQuantity++
        if (ApplicationCore.shared().marketplace.hasFeaturedPodcast) tabQuantity++
        if (ApplicationCore.shared().marketplace.hasFeaturedAbridgment) tabQuantity++
        if (ApplicationCore.shared().marketplace.hasFeaturedEbook) tabQuantity++
        if (ApplicationCore.shared().marketplace.hasFeaturedNewsstand) tabQuantity++

        if (ApplicationCore.shared().marketplace.hasFeaturedHome) {
            val fragmentHome: FeaturedFragmentForTabHome = FeaturedFragmentForTabHome.newInstance()
            adapter?.add(fragmentHome, Kite.string.get(R.string.tab_label_home_view))
        }

        if (ApplicationCore.shared().marketplace.hasFeaturedGeneral) {
            // General as the only section uses its single-tab variant.
            if (tabQuantity == 1)
                adapter?.add(FeaturedFragmentForSingleTabGeneral.newInstance(), Kite.string.get(R.string.tab_label_main_view))
            else {
                // Ureader builds use a different label for the same General page.
                if(EnvironmentHelper.isUreader())
                    adapter?.add(FeaturedFragmentForTabGeneral.newInstance(), Kite.string.get(R.string.tab_label_main_view_whitelabel))
                else
                    adapter?.add(FeaturedFragmentForTabGeneral.newInstance(), Kite.string.get(R.string.tab_label_main_view))
            }
        }

        if (ApplicationCore.shared().marketplace.hasFeaturedAudiobook) {
            val fragmentAudiobooks: FeaturedFragmentForTabAudiobooks = FeaturedFragmentForTabAudiobooks.newInstance()
            adapter?.add(fragmentAudiobooks, Kite.string.get(R.string.tab_label_audiobook_view))
        }

        if (ApplicationCore.shared().marketplace.hasFeaturedUplay)
            adapter?.add(FeaturedFragmentForTabUplay.newInstance(), Kite.string.get(R.string.tab_label_uplay_view))

        if (ApplicationCore.shared().marketplace.hasFeaturedPodcast)
            adapter?.add(FeaturedFragmentForTabPodcast.newInstance(), Kite.string.get(R.string.tab_label_podcasts_view))

        if (ApplicationCore.shared().marketplace.hasFeaturedAbridgment)
            adapter?.add(FeaturedFragmentForTabAbridgment.newInstance(), Kite.string.get(R.string.tab_label_abridgments_view))

        if (ApplicationCore.shared().marketplace.hasFeaturedEbook)
            adapter?.add(FeaturedFragmentForTabEbooks.newInstance(), Kite.string.get(R.string.tab_label_book_view))

        if (ApplicationCore.shared().marketplace.hasFeaturedNewsstand)
            adapter?.add(FeaturedFragmentForTabNewsstand.newInstance(), Kite.string.get(R.string.tab_label_newsstand_view))
    }

    private fun setupTabLayoutAccessibility() {
        tabLayout?.let {
            for (i in 0 until it.tabCount) {
                val tab = it.getTabAt(i)
                // Tabs are matched by their displayed title. Four sections get dedicated
                // accessibility descriptions, and any other tab falls back to its own title text.
                when (tab?.text?.toString()) {
                    Kite.string.get(R.string.tab_label_audiobook_view) -> tab.contentDescription = Kite.string.get(R.string.accessibility_tab_label_audiobook_view)
                    Kite.string.get(R.string.tab_label_book_view) -> tab.contentDescription = Kite.string.get(R.string.accessibility_tab_label_book_view)
                    Kite.string.get(R.string.tab_label_uplay_view) -> tab.contentDescription = Kite.string.get(R.string.accessibility_tab_label_uplay_view)
                    Kite.string.get(R.string.tab_label_podcasts_view) -> tab.contentDescription = Kite.string.get(R.string.accessibility_tab_label_podcasts_view)
                    else-> tab?.contentDescription = tab?.text?.toString()
                }
            }
        }
    }

    private fun adjustTabLayoutWidth() {
        tabLayout?.tabGravity = TabLayout.GRAVITY_FILL
        // Example: 3 tabs are always fixed; 5 tabs on a 400dp-wide screen scroll, while 5 tabs on
        // a 600dp screen stay fixed.
        if (tabQuantity <= 3) {
            tabLayout?.tabMode = TabLayout.MODE_FIXED
        } else {
            if (resources.configuration.screenWidthDp <= 480) {
                tabLayout?.tabMode = TabLayout.MODE_SCROLLABLE
            } else {
                tabLayout?.tabMode = TabLayout.MODE_FIXED
            }
        }
    }

    override fun onTabDoubleClick() {
        // Ignored while loading.
        if (isLoading) return
        // The range is evaluated once, so the loop pops as many times as there were entries when
        // it started; with an empty back stack it does nothing.
        for (i in 1..parentFragmentManager.getBackStackEntryCount()) {
            parentFragmentManager.popBackStack()
        }
        // Returns to the first page after clearing the stack.
        viewPager?.currentItem = 0
    }

    /**
     * Being sticky, an event posted before this fragment registers is still delivered once it
     * registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEventChangeFeaturedTab(event: EventChangeFeaturedTab) {
        // Removed at once so the same event is not delivered again on a later registration.
        EventBus.getDefault().removeStickyEvent(event)
        val newFeaturedTab = event.featuredTab
        if (adapter == null) return
        for (i in 0 until adapter!!.itemCount) {
            // Each position's featuredTab is read through createFragment. The first match wins,
            // and if nothing matches the current page stays.
            if (adapter!!.createFragment(i).featuredTab == newFeaturedTab) {
                viewPager?.currentItem = i
                break
            }
        }
    }

    /**
     * Repeats the logic of adjustTabLayoutWidth, keyed on orientation: landscape is always fixed,
     * and portrait uses the width test. Any other orientation value leaves the mode as it was.
     * Width is read from resources.configuration rather than newConfig.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        tabLayout?.tabGravity = TabLayout.GRAVITY_FILL
        if (tabQuantity <= 3) {
            tabLayout?.tabMode =TabLayout.MODE_FIXED
        } else {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                tabLayout?.tabMode =TabLayout.MODE_FIXED
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (resources.configuration.screenWidthDp <= 480) {
                    tabLayout?.tabMode =TabLayout.MODE_SCROLLABLE
                } else {
                    tabLayout?.tabMode =TabLayout.MODE_FIXED
                }
            }

        }
    }

    /**
     * onViewCreated looks up tabs, viewPager and the optional buttons in this layout.
     */
    override fun getFragmentLayout(): Int {
        return R.layout.fragment_main_featured
    }

    /**
     * Returning true opts into EventBus registration, which onEventChangeFeaturedTab depends on.
     */
    override fun registerForEventBus(): Boolean {
        return true
    }

    companion object {
        fun newInstance(): MainFeaturedFragment {
            return MainFeaturedFragment()
        }
    }
}
