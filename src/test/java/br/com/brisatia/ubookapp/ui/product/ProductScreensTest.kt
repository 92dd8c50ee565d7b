/*
 * Opens product screens under Robolectric against a backend started by Screens.start, with each
 * test logging in the customer it needs. Activities are built from the intents the app starts,
 * read through shadowOf(...).nextStartedActivity, or from ProductDetailsActivity.newIntent; loaded
 * then waits until the top fragment's remoteDataLoadState is LOADED, lays its view out at a fixed
 * size and returns it. find and texts walk that laid-out tree to tap a view or to collect what it
 * shows. playLabel chains login, product fetch, open and loaded to read the play button's text as
 * one customer sees it.
 */
package br.com.brisatia.ubookapp.ui.product

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import br.com.brisatia.ubookapp.enums.ItemNavigationEnum
import br.com.brisatia.ubookapp.ui.Screens
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.activity.MainNavigationActivity
import br.com.brisatia.ubookapp.ui.activity.ProductDetailsActivity
import br.com.brisatia.ubookapp.ui.activity.ProductListActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.product.details.views.ProductDetailsPodcastEpisodeFragment
import br.com.brisatia.ubookapp.utils.AppUtil
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.ProductSystemService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.BackendServer

/** Product screens: the details opened from the podcast tab, a category's list, the access the details show. */
@RunWith(RobolectricTestRunner::class)
class ProductScreensTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        // No login here: each test logs in its own customer, and playLabel logs in two different
        // customers within one test.
        server = Screens.start()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun tappingAProductOnThePodcastTabOpensItsDetails() {
        login("ana@exemplo.test")
        val main = Robolectric.buildActivity(MainNavigationActivity::class.java).setup().get()
        // The bottom item is chosen by the enum's ordinal; loaded idles first, so the switch to
        // the podcast tab has run before the tab is read.
        main.bottomNavigation.selectedItemId = ItemNavigationEnum.PODCAST.ordinal
        val tab = loaded(main)
        // The product is matched by the start of its content description, and find throws an
        // AssertionError when no view matches.
        val product = find(tab.requireView()) { it.contentDescription?.startsWith("Café com Ideias") == true }
        product.performClick()

        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ProductDetailsActivity::class.java.name, intent.component?.className)
        val texts = texts(loaded(open(ProductDetailsActivity::class.java, intent)).requireView())
        // The stand-in's product and its episodes
        assertTrue(texts.toString(), texts.contains("Café com Ideias"))
        assertTrue(texts.toString(), texts.contains("Ep. 1 — Foco no que importa"))
        assertTrue(texts.toString(), texts.contains("Ep. 3 — Descanso também é trabalho"))
    }

    @Test
    fun aCategoryListShowsItsProducts() {
        login("ana@exemplo.test")
        // As a link opens it, from the screen on top
        val main = Robolectric.buildActivity(MainNavigationActivity::class.java).setup().get()
        // The list is started from the main navigation as the screen on top, and the intent it
        // starts is read next.
        AppUtil.goToProductListFragmentFromCategory(main, 2, 0, "Negócios e carreira", null, null, null, null)

        val intent = shadowOf(main).nextStartedActivity
        val texts = texts(loaded(open(ProductListActivity::class.java, intent)).requireView())
        assertTrue(texts.toString(), texts.contains("Pequenos Hábitos, Grandes Manhãs"))
        assertTrue(texts.toString(), texts.contains("Café com Ideias"))
        // A title that does not belong to this category must not appear in the list.
        assertFalse(texts.toString(), texts.contains("O Farol de Areia Branca"))
    }

    @Test
    fun theDetailsOfferAPreviewToWhoCannotAccessAndPlayToASubscriber() {
        // The same product 101 is opened for two customers, so the label can only differ because
        // of the customer's access.
        assertEquals("Ouvir", playLabel("ana@exemplo.test", 101))
        assertEquals("Ouvir amostra", playLabel("bruno@exemplo.test", 101))
    }

    @Test
    fun anEpisodesPageShowsItsEpisodeAgainAfterARotation() {
        login("ana@exemplo.test")
        val product = ProductSystemService.get(201, false, "").product
        val controller = Robolectric.buildActivity(ProductDetailsActivity::class.java, ProductDetailsActivity.newIntent(
            ApplicationProvider.getApplicationContext(), product, null, null, null, null)).setup()
        // The row tapped is a direct child of a RecyclerView that holds the episode's title, which
        // opens that episode's page.
        find(loaded(controller.get()).requireView()) { it.parent is RecyclerView && texts(it).contains("Ep. 2 — Reuniões mais curtas") }.performClick()
        // recreate rebuilds the activity the way a rotation does, and the idle lets the restored
        // fragments attach.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        // The last fragment of currentFragmentManager must be the restored episode page; the cast
        // fails if another screen is on top.
        val page = controller.get().currentFragmentManager.fragments.last() as ProductDetailsPodcastEpisodeFragment
        assertTrue(texts(page.requireView()).contains("Ep. 2 — Reuniões mais curtas"))
    }

    /** The play button's label on the details of a product, as a customer sees it. */
    private fun playLabel(email: String, catalogId: Long): String {
        login(email)
        val product = ProductSystemService.get(catalogId, false, "").product
        val details = open(ProductDetailsActivity::class.java, ProductDetailsActivity.newIntent(
            ApplicationProvider.getApplicationContext(), product, null, null, null, null))
        val fragment = loaded(details)
        // The play button's text is found by the id txPlay, anywhere in the laid-out details.
        return (find(fragment.requireView()) { it.id == br.com.brisatia.ubookapp.R.id.txPlay } as TextView).text.toString()
    }

    private fun login(email: String) {
        assertTrue(CustomerSystemService.login(email, "senha123", "android").response.success)
    }

    private fun <T : Activity> open(type: Class<T>, intent: Intent): T = Robolectric.buildActivity(type, intent).setup().get()

    /** The fragment on top of the activity once its data has loaded (on the IO thread, then the main looper). */
    private fun loaded(activity: BaseActivity): BaseFragment {
        // The first idle runs the pending fragment transaction, so primaryNavigationFragment is
        // set before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = activity.currentFragmentManager.primaryNavigationFragment as BaseFragment
        // The load is polled every 10 ms for up to 10 seconds, idling the main looper so results
        // posted there are applied.
        val deadline = System.currentTimeMillis() + 10000
        while (fragment.remoteDataLoadState != LoadStateEnum.LOADED && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Checked here so a load that timed out fails at this point instead of at a later view
        // lookup.
        assertEquals(LoadStateEnum.LOADED, fragment.remoteDataLoadState)
        val root = fragment.requireView()
        // An exact 1080 by 8000 pixel size gives long lists room to lay out many rows at once.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 8000)
        // The idle after layout runs work posted while laying out.
        shadowOf(Looper.getMainLooper()).idle()
        return fragment
    }

    private fun find(view: View, test: (View) -> Boolean): View {
        if (test(view)) return view
        // A miss in a child's subtree throws, runCatching swallows it and the loop moves to the
        // next child, while a hit returns out of find at once; the first match in depth-first
        // child order wins.
        if (view is ViewGroup) for (i in 0 until view.childCount) runCatching { return find(view.getChildAt(i), test) }
        throw AssertionError("no such view")
    }

    /** The texts of a view tree. */
    private fun texts(view: View, into: ArrayList<String> = ArrayList()): ArrayList<String> {
        // Empty texts are skipped, and views are visited depth first in child order.
        if (view is TextView && view.text.isNotEmpty()) into.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), into)
        return into
    }
}
