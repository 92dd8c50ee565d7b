/*
 * Hosts the kids featured screen as two tabs, audiobooks and ebooks, each a KidsFeaturedFragment
 * subclass inside a ViewPager2 with swiping turned off. Pages change only through tab taps or an
 * event. TabLayoutMediator takes tab titles from KidsFeaturedFragmentTabsAdapter, and each tab
 * selection rebuilds every tab's custom view through updateTabImages. Toolbar buttons either open
 * a parental control dialog to leave kids mode or start the kids product list. A sticky EventBus
 * event can jump to the tab whose featuredTab matches. Player data is requested in createAll and
 * again on each onResume.
 */
package br.com.brisatia.ubookapp.ui.kids.fragment

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageButton

import androidx.viewpager2.widget.ViewPager2

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.KidsFeaturedFragmentTabsAdapter
import br.com.brisatia.ubookapp.event.EventChangeFeaturedTab
import br.com.brisatia.ubookapp.event.EventPlayerData
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.kids.activity.KidsMyProductListActivity
import br.com.brisatia.ubookapp.utils.PlayerUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Fragment com destaques de produtos
 */
class KidsMainFeaturedFragment : BaseFragment() {

    companion object {
        /**
         * This key is passed to PlayerUtil.data both in createAll and in onResume.
         */
        const val GET_PLAYER_DATA_SHOW_PLAYER_BUTTON = "show-player-button"
        fun newInstance(): KidsMainFeaturedFragment {
            val f = KidsMainFeaturedFragment()
            return f
        }
    }

    override fun getFragmentLayout(): Int = R.layout.kids_fragment_main_featured
    override fun getToolbarBackgroundColor(): Int = R.color.kidsBackground
    override fun getToolbarTextColor(): Int = R.color.white
    override fun getViewBackgroundColor(): Int = R.color.kidsBackground

    /**
     * Holds the tab fragments and their titles. It is read by the mediator, by updateTabImages and
     * by the tab-change event handler.
     */
    private var adapter: KidsFeaturedFragmentTabsAdapter? = null
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager2? = null

    private var kidsDialogFragment: KidsDialogFragment? = null
    private var btGoToPlayer: ImageButton? = null

    override fun registerForEventBus(): Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(R.string.tab_featured)
        toolbar?.elevation = 0f

        adapter = KidsFeaturedFragmentTabsAdapter(this)

        tabLayout = view.findViewById(R.id.tabs)
        viewPager = view.findViewById(R.id.viewPager)

        // create tabs
        adapter?.add(KidsFeaturedFragmentForTabAudiobooks.newInstance(), Kite.string[R.string.tab_label_audiobook_view])
        adapter?.add(KidsFeaturedFragmentForTabEbooks.newInstance(), Kite.string[R.string.tab_label_book_view])

        // config tabs
        tabLayout?.setSelectedTabIndicatorColor(Kite.color[R.color.transparent])
        tabLayout?.setBackgroundColor(Kite.color[R.color.kidsBackground])
        tabLayout?.setTabTextColors(Kite.color[R.color.white], Kite.color[R.color.white])
        tabLayout?.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                updateTabImages()
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
        })

        // Fill gravity with fixed mode makes the tabs share the full width. onConfigurationChanged
        // applies the same settings again.
        adjustTabLayoutWidth()

        // config viewpager
        viewPager?.adapter = adapter
        viewPager?.offscreenPageLimit = UIUtil.getAdapterSafeItemCount(adapter, isLowRamDevice)
        // Both views must exist in the layout because of the !! operators. The pager adapter has
        // to be set before attach, or TabLayoutMediator throws.
        TabLayoutMediator(tabLayout!!, viewPager!!, TabLayoutMediator.TabConfigurationStrategy { tab, position ->
            tab.text = adapter?.getTitle(position)
        }).attach()
        // With swiping disabled, pages change only through tab selection or currentItem.
        viewPager?.isUserInputEnabled = false


        // Builds the custom tab views once after the mediator has created the tabs, so they are
        // present before any selection change.
        updateTabImages()
        showCompanyLogoOnToolbar()
        // Must come after attach, because it reads the tab text that the mediator sets.
        setupTabLayoutAccessibility()
    }

    override fun createAll(view: View) {
        super.createAll(view)

        val btExitKids: ImageButton = view.findViewById(R.id.btExitKids)
        btExitKids.visibility = View.VISIBLE
        btExitKids.setOnClickListener {
            btExitKids.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate))
            // Leaving kids mode goes through the parental control dialog rather than happening
            // directly.
            showParentalControlDialog(1)
        }

        val btGoToMyProductList: ImageButton? = view.findViewById(R.id.btGoToMyProductList)
        btGoToMyProductList?.visibility = View.VISIBLE
        btGoToMyProductList?.setOnClickListener {
            btGoToMyProductList.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate))
            startActivity(Intent(activity, KidsMyProductListActivity::class.java))
        }

        PlayerUtil.data(GET_PLAYER_DATA_SHOW_PLAYER_BUTTON)
    }

    /**
     * Sets each tab's description by comparing its visible text with the two known title strings.
     * Any other title becomes its own description.
     */
    private fun setupTabLayoutAccessibility() {
        tabLayout?.apply {
            val count = tabCount
            var tab: TabLayout.Tab?
            var title: String?
            for (i in 0 until count) {
                tab = getTabAt(i)
                title = tab?.text?.toString()
                when (title) {
                    Kite.string[R.string.tab_label_audiobook_view] -> tab?.contentDescription = Kite.string[R.string.accessibility_tab_label_audiobook_view]
                    Kite.string[R.string.tab_label_book_view] -> tab?.contentDescription = Kite.string[R.string.accessibility_tab_label_book_view]
                    else -> tab?.contentDescription = title
                }
            }
        }
    }

    private fun adjustTabLayoutWidth() {
        tabLayout?.tabGravity = TabLayout.GRAVITY_FILL
        tabLayout?.tabMode = TabLayout.MODE_FIXED
    }

    /**
     * Each call creates a new dialog and overwrites the stored reference, so
     * dismissParentalControlDialog only closes the most recent one.
     */
    fun showParentalControlDialog(source: Int) {
        kidsDialogFragment = KidsDialogFragment()
        kidsDialogFragment?.source = source
        kidsDialogFragment?.show(childFragmentManager, "dialog")
    }

    fun dismissParentalControlDialog() {
        // Does nothing if no dialog has been shown yet.
        kidsDialogFragment?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        PlayerUtil.data(GET_PLAYER_DATA_SHOW_PLAYER_BUTTON)
        configureBtGoToPlayer()
    }

    private fun configureBtGoToPlayer() {
        // Looked up in the activity's view hierarchy, so it is null when the activity or that view
        // is absent.
        btGoToPlayer = activity?.findViewById(R.id.btGoToPlayer)
    }

    /**
     * Rebuilds every tab's custom view from the adapter using the current selection, and is
     * skipped while context is null. For example, with ebooks selected, getTabView is called as
     * (c, 0, 1) and (c, 1, 1).
     */
    private fun updateTabImages() {
        tabLayout?.apply {
            val count = tabCount
            for (i in 0 until count) {
                adapter?.let { a->
                    this@KidsMainFeaturedFragment.context?.let { c ->
                        getTabAt(i)?.customView = null
                        getTabAt(i)?.customView = a.getTabView(c, i, selectedTabPosition)
                    }
                }
            }
        }
    }

    /**
     * Because the event is sticky, one posted before registration is still delivered. Removing it
     * right away stops it from being applied again on a later registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEventChangeFeaturedTab(event:EventChangeFeaturedTab){
        EventBus.getDefault().removeStickyEvent(event)
        val tab = event.featuredTab
        var size = adapter?.itemCount
        adapter?.let {
            // A null adapter count becomes 0, so the loop does not run.
            for(i in 0 until (size?:0)){
                // Checks the fragment at each position for a matching featuredTab. For example,
                // with "ebooks", position 0 gives "audiobooks" and does not match, while position
                // 1 matches, so currentItem becomes 1.
                val fragment = it.createFragment(i)
                if(fragment.featuredTab == tab){
                    viewPager?.adapter = adapter
                    viewPager?.currentItem = i
                    updateTabImages()
                    // Stops at the first match. If nothing matches, the current tab stays as it
                    // is.
                    return
                }
            }
        }
    }

    /**
     * Applies the same fill and fixed-mode settings as adjustTabLayoutWidth again after the
     * configuration change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        tabLayout?.tabGravity = TabLayout.GRAVITY_FILL
        tabLayout?.tabMode = TabLayout.MODE_FIXED
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onEventPlayerData(event: EventPlayerData){
    }
}
