/*
 * Opens featured tabs of MainNavigationActivity under Robolectric, against a BackendServer that is
 * started and logged into before each test, and inspects the view tree each page builds. openTab
 * selects a bottom navigation item, waits for the page's remote load and lays out its list. all
 * flattens the tree into views for type checks and clicks, while collect gathers texts and
 * descriptions for content checks. Clicks are followed through the shadow's nextStartedActivity,
 * whose intent is either inspected or used to build the next activity.
 */
package br.com.brisatia.ubookapp.ui.featured

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.IntentCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.BannerGridCarouselAdapter
import br.com.brisatia.ubookapp.adapter.BannerLargePagerAdapter
import br.com.brisatia.ubookapp.adapter.ExchangeProductCarouselAdapter
import br.com.brisatia.ubookapp.enums.ItemNavigationEnum
import br.com.brisatia.ubookapp.ui.Screens
import br.com.brisatia.ubookapp.ui.Screens.await
import br.com.brisatia.ubookapp.ui.Screens.laidOut
import br.com.brisatia.ubookapp.ui.activity.FeaturedForIdActivity
import br.com.brisatia.ubookapp.ui.activity.MainNavigationActivity
import br.com.brisatia.ubookapp.ui.activity.WebViewActivity
import br.com.brisatia.ubookapp.ui.digitallicense.exchange.views.DigitalLicenseExchangeActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFeaturedFragment
import br.com.brisatia.ubookapp.ui.fragment.FeaturedFragmentForTabNewsstand
import br.com.brisatia.ubookapp.ui.fragment.FeaturedFragmentForTabPodcast
import br.com.brisatia.ubookapp.ui.fragment.MainFeaturedFragment
import br.com.brisatia.ubookapp.ui.news.views.FeaturedFragmentForId
import br.com.brisatia.ubookapp.ui.viewpager.AutoScrollViewPager
import com.brisatia.domain.Product
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.systemservice.CustomerSystemService
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.BackendServer

/** The featured tabs of the main navigation show the backend stand-in's pages, each section in its adapter. */
@RunWith(RobolectricTestRunner::class)
class FeaturedTabTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = Screens.start()
        assertTrue(CustomerSystemService.login("ana@exemplo.test", "senha123", "android").response.success)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun thePodcastTabShowsTheFeaturedPodcastPage() {
        val fragment = openTab(ItemNavigationEnum.PODCAST)
        // openTab only casts to BaseFeaturedFragment, so this check is what ties the podcast item
        // to its own fragment class.
        assertTrue(fragment is FeaturedFragmentForTabPodcast)

        val texts = ArrayList<String>()
        collect(fragment.list!!, texts)
        // The page's carousels by their titles, and a product of the second one by its cover's description
        assertTrue(texts.toString(), texts.contains("Podcasts"))
        // texts.toString() is the failure message, so a miss prints everything the page showed.
        assertTrue(texts.toString(), texts.contains("Vídeos e séries"))
        // A cover description only has to begin with the title, so any text that follows it does
        // not matter.
        assertTrue(texts.toString(), texts.any { it.startsWith("Oficina de Desenho") })
    }

    @Test
    fun eachSectionTypeShowsInItsOwnAdapterAndTheBundlesProductOpensTheExchange() {
        // The newsstand tab shows the stand-in's e-book page: a large banner, a small-model banner grid and a licence bundle among its sections
        val fragment = openTab(ItemNavigationEnum.NEWSSTAND)
        assertTrue(fragment is FeaturedFragmentForTabNewsstand)
        // The tree is flattened once, so each section can be found by its view type wherever it
        // sits in the list.
        val views = ArrayList<View>().also { all(fragment.list!!, it) }

        // single also asserts that the page holds exactly one auto-scrolling large banner pager.
        val large = views.filterIsInstance<AutoScrollViewPager>().single()
        assertTrue(large.adapter is BannerLargePagerAdapter)
        // The first grid carousel found in tree order must hold three banners.
        assertEquals(3, views.filterIsInstance<RecyclerView>().mapNotNull { it.adapter as? BannerGridCarouselAdapter }.first().itemCount)
        // Other ViewPagers may exist. The bundle is the one whose adapter is
        // ExchangeProductCarouselAdapter, and single fails on none or on two.
        val bundle = views.filterIsInstance<ViewPager>().single { it.adapter is ExchangeProductCarouselAdapter }
        // The expected label is upper-cased before comparing, to match the text the button shows.
        assertEquals("Escolher este livro".uppercase(), bundle.findViewById<TextView>(R.id.exchangeableProductButtonDescription).text.toString())

        // The click's intent is read from the hosting activity's shadow, not launched, so the
        // exchange screen is checked without being built.
        bundle.findViewById<View>(R.id.translucentBar).performClick()
        val started = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals(DigitalLicenseExchangeActivity::class.java.name, started.component?.className)
        // The product travels as a Parcelable extra, which IntentCompat reads with an explicit
        // class. Its catalogId of 301 identifies the bundle's product.
        assertEquals(301L, IntentCompat.getParcelableExtra(started, DigitalLicenseExchangeActivity.EXTRA_PRODUCT, Product::class.java)!!.catalogId)
    }

    @Test
    fun aLayoutBannerOpensItsPageAndAnInternalUrlBannerItsWebPage() {
        val fragment = openTab(ItemNavigationEnum.NEWSSTAND)
        val views = ArrayList<View>().also { all(fragment.list!!, it) }

        // The grid's "Audiolivros" banner: the audiobook page (3) over the tab
        views.single { it.contentDescription == "Audiolivros" }.performClick()
        // The banner's intent builds FeaturedForIdActivity directly, so the extras set by the
        // click decide which page loads.
        val opened = Robolectric.buildActivity(FeaturedForIdActivity::class.java, shadowOf(fragment.requireActivity()).nextStartedActivity).setup().get()
        val page = opened.currentFragment as FeaturedFragmentForId
        // That page also loads remotely, so its state has to reach LOADED before its list is read.
        await { page.remoteDataLoadState == LoadStateEnum.LOADED }
        // laidOut runs first so that the page's rows exist as child views when collect walks the
        // tree.
        val texts = ArrayList<String>().also { collect(laidOut(page.list!!), it) }
        assertTrue(texts.toString(), texts.containsAll(listOf("Audiolivros em alta", "Para as crianças")))

        // views was gathered before the first click, so it still holds the newsstand page's
        // banners.
        views.single { it.contentDescription == "Leia os termos de uso" }.performClick()
        val web = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(fragment.requireActivity()).nextStartedActivity).setup().get()
        // The internal URL is resolved against the server's base URL, so the expected address is
        // server.baseUrl() plus the path.
        assertEquals(server.baseUrl() + "/termosDeUso/", shadowOf(web.webView).lastLoadedUrl)
    }

    @Test
    fun theHomeItemShowsTheFeaturedHomeWithATabPerMarketplaceFlag() {
        // Here the tab is chosen through showTab, rather than through the bottom navigation item
        // as in openTab.
        val activity = Robolectric.buildActivity(MainNavigationActivity::class.java).setup().get()
        activity.showTab(ItemNavigationEnum.HOME)
        // Idling the main looper runs the pending fragment work, so primaryNavigationFragment is
        // set when it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val home = activity.supportFragmentManager.primaryNavigationFragment as MainFeaturedFragment

        // The stand-in's marketplace sets home, general, audiobook, podcast and e-book
        val tabs = home.requireView().findViewById<TabLayout>(R.id.tabs)
        // Tab labels are compared in order, one per marketplace flag, so an extra, missing or
        // reordered flag changes the list.
        assertEquals(listOf("Início", "Destaques", "Audiolivros", "Podcasts", "E-books"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(View.VISIBLE, tabs.visibility)
    }

    /** The main navigation showing a featured tab, its page loaded and laid out. */
    private fun openTab(item: ItemNavigationEnum): BaseFeaturedFragment {
        val activity = Robolectric.buildActivity(MainNavigationActivity::class.java).setup().get()
        // The enum's ordinal is used as the menu item id, so the bottom navigation's ids must
        // follow the enum's order.
        activity.bottomNavigation.selectedItemId = item.ordinal
        // Idling lets the selection's fragment transaction commit before the primary fragment is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = activity.supportFragmentManager.primaryNavigationFragment as BaseFeaturedFragment
        // The page loads on the IO thread, then the list is filled on the main looper
        await { fragment.remoteDataLoadState == LoadStateEnum.LOADED }
        laidOut(fragment.list!!)
        return fragment
    }

    /**
     * The walk is depth-first with the parent before its children, so into keeps tree order.
     */
    private fun all(view: View, into: ArrayList<View>) {
        into.add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) all(view.getChildAt(i), into)
    }

    /** The texts and content descriptions of a view tree. */
    private fun collect(view: View, into: ArrayList<String>) {
        // Empty texts are skipped, but a content description is added whenever it is non-null,
        // even if it is empty.
        if (view is TextView && view.text.isNotEmpty()) into.add(view.text.toString())
        view.contentDescription?.let { into.add(it.toString()) }
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), into)
    }
}
