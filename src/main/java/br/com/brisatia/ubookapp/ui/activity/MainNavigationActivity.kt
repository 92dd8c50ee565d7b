/*
 * Hosts the bottom-tab navigation once the customer is logged in. createContentView stacks
 * BaseActivity's container above a BottomNavigationView whose item ids are the tabs' enum
 * ordinals. Selecting an item maps its id back to the enum and swaps in that tab's fragment, while
 * reselecting goes to the primary fragment. onCreate starts the app services and keeps the launch
 * link, which onStart hands to DeeplinkManager once. While started, the activity takes sticky tab
 * events from EventBus.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.applink.DeeplinkManager
import br.com.brisatia.ubookapp.enums.ItemNavigationEnum
import br.com.brisatia.ubookapp.event.EventChangeItemNavigation
import br.com.brisatia.ubookapp.interfaces.FragmentTabDoubleClick
import br.com.brisatia.ubookapp.ui.account.profile.views.AccountProfileFragment
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.FeaturedFragmentForTabNewsstand
import br.com.brisatia.ubookapp.ui.fragment.FeaturedFragmentForTabPodcast
import br.com.brisatia.ubookapp.ui.fragment.MainFeaturedFragment
import br.com.brisatia.ubookapp.ui.fragment.MainMyProductListFragment
import br.com.brisatia.ubookapp.ui.fragment.news.NewsMainFragment
import br.com.brisatia.ubookapp.ui.nps.views.NetPromotingScoreDialogFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The main navigation of a logged-in customer: the bottom tabs of this flavour (brisatiaNews),
 * each hosting its screen in R.id.fragment_placeholder.
 */
class MainNavigationActivity : BaseActivity() {

    /**
     * Built in createContentView, which BaseActivity.onCreate calls, so it is set before any event
     * or click reaches it.
     */
    lateinit var bottomNavigation: BottomNavigationView

    // An app link the launcher handed on, handed on in turn once this screen takes the tab events
    private var link: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate builds the view and adds the first tab before the services start.
        super.onCreate(savedInstanceState)
        // The customer is logged in: synchronisation, consumption and analytics may start
        Application.instance.startAllServices()
        // Only a fresh start takes the link, so a recreated activity does not handle it again.
        if (savedInstanceState == null) link = intent.data
        // The NPS prompt, when its time has come
        if (savedInstanceState == null) NetPromotingScoreDialogFragment.showIfDue(this)
    }

    override fun onStart() {
        super.onStart()
        // Registering makes EventBus deliver, straight away, any sticky tab event posted while the
        // activity was stopped.
        EventBus.getDefault().register(this)
        // The field is cleared before handling, so a later onStart never hands the same link on
        // again.
        link?.let { link = null; DeeplinkManager.handle(this, it) }
    }

    override fun onStop() {
        // Unregistered before super.onStop, so no event arrives while stopped; sticky events wait
        // for the next onStart.
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * A tab asked for by a link, a push or another screen (AppUtil.goTo...NavigationItem).
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEventChangeItemNavigation(event: EventChangeItemNavigation) {
        // Removed first, so the next registration does not deliver the same event again.
        EventBus.getDefault().removeStickyEvent(event)
        // Tabs missing from this flavour's menu are ignored. Setting selectedItemId fires the
        // selection listener, which shows the tab; asking for the tab already shown fires the
        // reselect listener instead.
        if (bottomNavigation.menu.findItem(event.item.ordinal) != null) bottomNavigation.selectedItemId = event.item.ordinal
    }

    override fun createContentView(): View {
        bottomNavigation = BottomNavigationView(this).apply {
            id = R.id.bottomNavigation
            labelVisibilityMode = BottomNavigationView.LABEL_VISIBILITY_LABELED
            // Each item id is the enum ordinal, and its order is its index in TABS; for example,
            // NEWS is first in TABS and gets order 0.
            TABS.forEachIndexed { index, (item, title) ->
                menu.add(Menu.NONE, item.ordinal, index, title).setIcon(R.drawable.ic_navigation_item)
            }
            setOnItemSelectedListener { selected ->
                showTab(ItemNavigationEnum.entries[selected.itemId])
                // Returning true marks the item as selected.
                true
            }
            // The tab shown tapped again
            setOnItemReselectedListener { (supportFragmentManager.primaryNavigationFragment as? FragmentTabDoubleClick)?.onTabDoubleClick() }
        }
        return LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // Height 0 with weight 1 gives the container all the height the navigation bar leaves.
            addView(super.createContentView(), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(bottomNavigation, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    /**
     * The first entry of TABS is the start tab, which matches the menu, whose first item starts
     * selected.
     */
    override fun getFragmentInstance(): BaseFragment = fragmentFor(TABS.first().first)

    /**
     * Shows a tab's screen, dropping the screens pushed on the previous tab.
     */
    fun showTab(item: ItemNavigationEnum) {
        // Popping inclusively with a null name empties the whole back stack synchronously, before
        // the replacement.
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        val fragment = fragmentFor(item)
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_placeholder, fragment)
            .setPrimaryNavigationFragment(fragment)
            .commit()
    }

    /**
     * The featured tabs show their pages; the tabs' screens that are not in the build yet (see the
     * README) show an empty screen.
     */
    private fun fragmentFor(item: ItemNavigationEnum): BaseFragment = when (item) {
        ItemNavigationEnum.HOME -> MainFeaturedFragment.newInstance()
        ItemNavigationEnum.NEWS -> NewsMainFragment.newInstance()
        ItemNavigationEnum.MY_PRODUCTS -> MainMyProductListFragment.newInstance()
        ItemNavigationEnum.PODCAST -> FeaturedFragmentForTabPodcast.newInstance()
        ItemNavigationEnum.NEWSSTAND -> FeaturedFragmentForTabNewsstand.newInstance()
        ItemNavigationEnum.ACCOUNT -> AccountProfileFragment.newInstance()
        else -> BaseFragment()
    }

    companion object {
        /**
         * Only these tabs exist in the menu, in this order; events for other items are dropped.
         */
        private val TABS = listOf(
            ItemNavigationEnum.NEWS to R.string.navigation_news,
            ItemNavigationEnum.PODCAST to R.string.navigation_podcast,
            ItemNavigationEnum.NEWSSTAND to R.string.navigation_newsstand,
            ItemNavigationEnum.MY_PRODUCTS to R.string.navigation_my_products,
            ItemNavigationEnum.ACCOUNT to R.string.navigation_account,
        )

        fun newIntent(context: Context) = Intent(context, MainNavigationActivity::class.java)
    }
}
