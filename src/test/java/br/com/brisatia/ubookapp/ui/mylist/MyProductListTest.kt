/*
 * Tests Minha lista against a BackendServer. onServer posts items straight to the server's
 * my-products endpoint, and the screens must then sync and show them. openTab opens the main
 * navigation on the my-products item, turns its ViewPager2 to a tab and takes that tab's fragment.
 * rowsOf waits for a row count and lays out the list, and open builds activities and records their
 * controllers for tearDown. The tests cover search, the downloaded filter, deletion, an empty
 * tab's link to another tab, and the kids list through the kids player to its chapter list, whose
 * pick is read back as a sticky EventBus event.
 */
package br.com.brisatia.ubookapp.ui.mylist

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.enums.ItemNavigationEnum
import br.com.brisatia.ubookapp.event.EventPlayerChapterChanged
import br.com.brisatia.ubookapp.ui.Screens
import br.com.brisatia.ubookapp.ui.Screens.await
import br.com.brisatia.ubookapp.ui.Screens.laidOut
import br.com.brisatia.ubookapp.ui.activity.KidsPlayerActivity
import br.com.brisatia.ubookapp.ui.activity.MainNavigationActivity
import br.com.brisatia.ubookapp.ui.activity.PlayerChapterListActivity
import br.com.brisatia.ubookapp.ui.fragment.MainMyProductListFragment
import br.com.brisatia.ubookapp.ui.fragment.MyProductListFragment
import br.com.brisatia.ubookapp.ui.kids.activity.KidsActivity
import br.com.brisatia.ubookapp.ui.kids.activity.KidsMyProductListActivity
import br.com.brisatia.ubookapp.ui.kids.fragment.KidsMyProductListFragment
import br.com.brisatia.ubookapp.ui.kids.fragment.KidsPlayerChapterListFragment
import com.brisatia.helper.CustomerHelper
import com.brisatia.repository.MyProductRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.MyProductSystemService
import org.greenrobot.eventbus.EventBus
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
import org.robolectric.android.controller.ActivityController
import stubserver.BackendServer
import java.net.HttpURLConnection
import java.net.URL

/** Minha lista's product tabs (podcasts, newsstand) and the kids list with its player, against the backend stand-in's lists. */
@RunWith(RobolectricTestRunner::class)
class MyProductListTest {

    private lateinit var server: BackendServer
    /**
     * Every activity built through open is kept here, so tearDown can pause, stop and destroy it
     * after the test.
     */
    private val opened = ArrayList<ActivityController<*>>()

    @Before
    fun setUp() {
        server = Screens.start()
        assertTrue(CustomerSystemService.login("ana@exemplo.test", "senha123", "android").response.success)
    }

    @After
    fun tearDown() {
        opened.forEach { it.pause().stop().destroy() }
        Screens.stop(server)
    }

    @Test
    fun theSubscribersPodcastsOnTheServerShowUnderThePodcastTab() {
        // Two items go to the server but the podcast tab must hold exactly one row, so the item
        // that is not a podcast stays out of it.
        onServer(201L, 301L)
        val rows = rowsOf(openTab(1), 1)
        assertTrue(shows(rows, "Café com Ideias"))
        assertFalse(shows(rows, "Cartas de um Viajante"))
    }

    @Test
    fun textTypedInTheSearchBoxNarrowsTheRows() {
        onServer(201L, 202L)
        val tab = openTab(1)
        // Both rows must be present before searching, so the narrowing is measured against the
        // full list.
        rowsOf(tab, 2)
        val search = tab.requireView().findViewById<AutoCompleteTextView>(R.id.edSearchTerms)
        val empty = tab.requireView().findViewById<View>(R.id.emptyMyProductListView)
        // The search runs on the editor action, not on typing. A term that matches nothing shows
        // the empty view.
        search.apply { setText("jardim") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        await { empty.visibility == View.VISIBLE }
        search.apply { setText("horta") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // A matching term brings back exactly one row and hides the empty view again.
        assertTrue(shows(rowsOf(tab, 1), "Horta em Pauta"))
        assertEquals(View.GONE, empty.visibility)
    }

    @Test
    fun theDownloadedOnlyFilterShowsOnlyTheDownloadedItem() {
        onServer(201L, 202L)
        val tab = openTab(1)
        val rows = rowsOf(tab, 2)
        // The row's download button queues the item; the download service fetches its chapter
        // (downloads on any network: the device stand-in is not on Wi-Fi)
        Application.instance.appData.isCurrentNetworkChoiceAsWifi = false
        // The row is found by item id, which requires the adapter to use stable ids equal to
        // catalog ids. 202 is the item that gets downloaded.
        rows.findViewHolderForItemId(202L)!!.itemView.findViewById<View>(R.id.btDownload).performClick()
        // Started services are drained from the application's shadow until the download service's
        // intent appears. The sequence ends at null, and then first throws.
        val queued = generateSequence { shadowOf(Application.instance).nextStartedService }
            .first { it.component?.className == DownloadBackgroundService::class.java.name }
        // The service is built with the queued intent, and startCommand runs onStartCommand with
        // flags 0 and start id 1.
        val service = Robolectric.buildService(DownloadBackgroundService::class.java, queued).create().startCommand(0, 1)
        // The download counts as done once the local record for 202 in list -1 is marked
        // downloaded.
        await { MyProductRepository.findWithProductByCatalogIdAndListId(202L, -1L).downloaded }
        service.destroy()

        tab.requireView().findViewById<View>(R.id.btFilter).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (tab.childFragmentManager.findFragmentByTag("filter")!!).requireView().findViewById<View>(R.id.tvDownload).performClick()
        // Only 202 was downloaded, so exactly one row is left.
        assertTrue(shows(rowsOf(tab, 1), "Horta em Pauta"))
    }

    @Test
    fun anItemDeletedFromTheListIsDeletedOnTheServerToo() {
        onServer(201L)
        val tab = openTab(1)
        rowsOf(tab, 1).getChildAt(0).findViewById<View>(R.id.btDelete).performClick()
        // The delete asks for confirmation in a message dialog, and OK confirms it.
        Screens.messageDialog().findViewById<View>(R.id.btDialogOk).performClick()
        // Waiting for zero rows confirms that the list emptied before the local repository is
        // checked.
        rowsOf(tab, 0)
        // -1 is the default list id the item was posted with.
        assertFalse(MyProductRepository.hasByCatalogIdAndListId(201L, -1L))
        // A fresh synchronisation does not bring it back
        assertTrue(MyProductSystemService.updateList(-1L, CustomerHelper.getToken()).response.success)
        assertFalse(MyProductRepository.hasByCatalogIdAndListId(201L, -1L))
    }

    @Test
    fun anEmptyNewsstandTabOffersTheBancasTab() {
        // With no onServer call, the newsstand tab starts empty.
        val tab = openTab(2)
        val main = tab.requireActivity() as MainNavigationActivity
        val empty = tab.requireView().findViewById<View>(R.id.emptyMyProductListView)
        await { empty.visibility == View.VISIBLE }
        assertEquals("Você ainda não tem bancas na sua lista", empty.findViewById<TextView>(R.id.tvMessageTitle).text.toString())
        empty.findViewById<View>(R.id.btGoToAnotherTab).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The button moves the bottom navigation to the newsstand item, whose id is its enum
        // ordinal.
        assertEquals(ItemNavigationEnum.NEWSSTAND.ordinal, main.bottomNavigation.selectedItemId)
    }

    @Test
    fun theKidsListOpensAnAudioItemInTheKidsPlayerWhoseChapterListPicksAChapter() {
        // Kids items go into list -2, not the default -1.
        onServer(104L, listId = -2L)
        val kids = open(KidsActivity::class.java, KidsActivity.newIntent(Application.instance))
        kids.findViewById<View>(R.id.btGoToMyProductList).performClick()
        val kidsList = open(KidsMyProductListActivity::class.java, shadowOf(kids).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idle()
        // The kids list holds one fragment per tab, and the audiobook one is picked by its
        // tabName.
        val tab = kidsList.currentFragment!!.childFragmentManager.fragments
            .filterIsInstance<KidsMyProductListFragment>().single { it.tabName == "audiobook" }
        val rows = rowsOf(tab, 1)
        assertTrue(shows(rows, "Contos do Vale Encantado"))

        rows.getChildAt(0).findViewById<View>(R.id.cvMyProduct).performClick()
        // The intent is polled for rather than read at once, since it may arrive after the click
        // returns.
        val playerIntent = awaitStartedActivity(kidsList)
        assertEquals(KidsPlayerActivity::class.java.name, playerIntent.component?.className)
        val player = open(KidsPlayerActivity::class.java, playerIntent)
        player.findViewById<View>(R.id.btChapters).performClick()
        val chapterListIntent = awaitStartedActivity(player)
        // The player goes behind the chapter list (and takes the picked chapter when it shows again)
        opened.removeAt(opened.size - 1).pause().stop()
        val chapterList = open(PlayerChapterListActivity::class.java, chapterListIntent)
        assertTrue(chapterList.currentFragment is KidsPlayerChapterListFragment)
        val chapters = chapterList.findViewById<RecyclerView>(R.id.rvChapterList)
        // The item has two chapters, and the adapter must report both before one is picked.
        await { chapters.adapter?.itemCount == 2 }
        // Position 1 is the second chapter, and picking it finishes the chapter list.
        laidOut(chapters).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(chapterList.isFinishing)
        // removeStickyEvent both returns the posted event and clears it, so the pick cannot leak
        // into later tests. Its chapterIndex of 1 matches the row picked.
        assertEquals(1, EventBus.getDefault().removeStickyEvent(EventPlayerChapterChanged::class.java).chapterIndex)
    }

    /** Puts the items in the customer's list on the server only, as another device would. */
    private fun onServer(vararg catalogIds: Long, listId: Long = -1L) = catalogIds.forEach {
        // One request is sent per catalog id, directly to the server and bypassing the app, so the
        // app can only learn of the item through its own sync.
        val connection = URL(server.baseUrl() + "/v1/my-products").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        // The logged-in customer's token goes in the header, so the item lands in that customer's
        // list.
        connection.setRequestProperty("Authorization", "Bearer " + CustomerHelper.getToken())
        connection.setRequestProperty("Content-Type", "application/json")
        // The body is built by a string template, so catalogId and listId are written as bare JSON
        // numbers.
        connection.outputStream.use { out -> out.write("""{"catalogId": $it, "listId": $listId}""".toByteArray()) }
        // Reading responseCode sends the request, and any status other than 200 fails the test.
        assertEquals(200, connection.responseCode)
    }

    /** Minha lista's tab [position] (0 news, 1 podcasts, 2 newsstand) from the main navigation. */
    private fun openTab(position: Int): MyProductListFragment {
        val main = open(MainNavigationActivity::class.java, MainNavigationActivity.newIntent(Application.instance))
        main.bottomNavigation.selectedItemId = ItemNavigationEnum.MY_PRODUCTS.ordinal
        shadowOf(Looper.getMainLooper()).idle()
        val host = main.supportFragmentManager.primaryNavigationFragment as MainMyProductListFragment
        host.requireView().findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.viewPager).currentItem = position
        shadowOf(Looper.getMainLooper()).idle()
        return host.adapter!!.createFragment(position) as MyProductListFragment
    }

    /** The tab's list once it holds [count] rows, laid out. */
    private fun rowsOf(tab: MyProductListFragment, count: Int): RecyclerView {
        // A null adapter counts as not ready. The wait ends only at exactly count rows, so a count
        // of 0 waits for an empty list.
        await { tab.adapter?.itemCount == count }
        return laidOut(tab.list!!)
    }

    private fun <T : Activity> open(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).setup().also { opened.add(it) }.get()

    private fun awaitStartedActivity(activity: Activity): Intent {
        var started: Intent? = null
        // The first intent seen is kept, because nextStartedActivity consumes its queue and a
        // later poll would return null.
        await { started = started ?: shadowOf(activity).nextStartedActivity; started != null }
        return started!!
    }

    /** Whether a row shows [title] (a row carries its product's title as its description). */
    private fun shows(view: View, title: String): Boolean {
        val found = ArrayList<View>()
        view.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT or View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        return found.isNotEmpty()
    }
}
