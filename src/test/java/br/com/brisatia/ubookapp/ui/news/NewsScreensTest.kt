/*
 * Drives the main navigation's news tab, the saved-news list (Minha lista), the news reader, the
 * news search and the channels screen under Robolectric, against a backend started by
 * Screens.start with a customer logged in before each test. Each test builds an activity, waits
 * until a fragment's remoteDataLoadState is LOADED (loads run off the main thread and post back to
 * the main looper), then reads a laid-out list through texts or taps its rows. The helpers chain:
 * openNewsTab yields the first channel's list, openReader taps one of its rows and builds the
 * reader from the intent that tap started, and page finds the reader's visible article. Several
 * checks go past the screens to repositories, system services or the core's SQLite file.
 */
package br.com.brisatia.ubookapp.ui.news

import android.app.AlertDialog
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ItemNavigationEnum
import br.com.brisatia.ubookapp.ui.Screens
import br.com.brisatia.ubookapp.ui.Screens.await
import br.com.brisatia.ubookapp.ui.Screens.laidOut
import br.com.brisatia.ubookapp.ui.activity.MainNavigationActivity
import br.com.brisatia.ubookapp.ui.fragment.MainMyProductListFragment
import br.com.brisatia.ubookapp.ui.activity.NewsDetailsActivity
import br.com.brisatia.ubookapp.ui.fragment.news.MyNewsListFragment
import br.com.brisatia.ubookapp.ui.fragment.news.NewsDetailsFragment
import br.com.brisatia.ubookapp.ui.fragment.news.NewsManageChannelsFragment
import br.com.brisatia.ubookapp.ui.fragment.news.NewsSearchFragment
import br.com.brisatia.ubookapp.ui.fragment.news.NewsMainFragment
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.domain.NewsChannelForUpdate
import com.brisatia.helper.CustomerHelper
import com.brisatia.repository.MyNewsItemRepository
import com.brisatia.repository.NewsChannelRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.MyNewsSystemService
import com.brisatia.systemservice.NewsSystemService
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubserver.BackendServer
import java.io.File

/** The news tab of the main navigation and the news reader, against the backend stand-in's news. */
@RunWith(RobolectricTestRunner::class)
class NewsScreensTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        // Started before the login so the login call has a backend to answer it; later calls read
        // the customer's token through CustomerHelper.getToken.
        server = Screens.start()
        assertTrue(CustomerSystemService.login("ana@exemplo.test", "senha123", "android").response.success)
    }

    @After
    fun tearDown() {
        // Stopped after every test, and setUp starts a new one for the next test.
        server.stop()
    }

    @Test
    fun theNewsTabListsTheNewsOfTheFirstFollowedChannel() {
        val list = openNewsTab()

        // The followed channels as tabs, in their order; the first page shows its channel's news, newest first
        val titles = texts(list).filter { it.startsWith("Feira") || it.startsWith("Nova ciclovia") || it.startsWith("Time da casa") }
        // The filter keeps only news titles, picked by their opening words, so channel names and
        // other row texts drop out and the order compared is the order of those rows in the list.
        assertEquals(listOf("Nova ciclovia liga o centro ao parque", "Feira de ciências reúne escolas da região"), titles)
    }

    @Test
    fun theFirstChannelsPageListsItsNewsAgainAfterARotation() {
        // The controller is kept so that recreate can rebuild the same activity the way a rotation
        // does; the first openNewsTab makes the first load finish before that.
        val controller = Robolectric.buildActivity(MainNavigationActivity::class.java).setup()
        openNewsTab(controller.get())
        // openNewsTab on the recreated activity repeats every one of its waits and checks, so a
        // lost tab or an unloaded page fails inside it.
        assertTrue(texts(openNewsTab(controller.recreate().get())).contains("Nova ciclovia liga o centro ao parque"))
    }

    @Test
    fun anItemSavedFromTheNewsTabIsInMinhaListaUntilRemovedThere() {
        val list = openNewsTab()
        list.getChildAt(0).findViewById<CheckBox>(R.id.cbFavorite).performClick()
        // Row 0 is the first channel's newest item; the save runs in the background, so the test
        // waits for the local repository to hold item 502 instead of checking right after the
        // click.
        await { MyNewsItemRepository.hasByNewsItemId(502) }

        // Minha lista shows the saved item
        val activity = list.context as MainNavigationActivity
        // The bottom navigation item is chosen by the enum's ordinal, and the idle lets the
        // fragment switch run before the screen is read.
        activity.bottomNavigation.selectedItemId = ItemNavigationEnum.MY_PRODUCTS.ordinal
        shadowOf(Looper.getMainLooper()).idle()
        // Its first tab, the customer's news
        val myList = (activity.supportFragmentManager.primaryNavigationFragment as MainMyProductListFragment).adapter!!.createFragment(0) as MyNewsListFragment
        // createFragment(0) gives the pager's first page, the customer's news, and its remote load
        // must finish before its rows exist.
        await { myList.remoteDataLoadState == LoadStateEnum.LOADED }
        // A RecyclerView creates child rows only when laid out, which is why every list is passed
        // through laidOut before childCount is read.
        val rows = laidOut(myList.requireView().findViewById(R.id.rvFavoriteNews))
        // Exactly one row: the item saved above, and nothing else is in the customer's list.
        assertEquals(1, rows.childCount)
        assertTrue(texts(rows).contains("Nova ciclovia liga o centro ao parque"))

        // Removed there (after the confirmation), it leaves the list here and on the server
        rows.getChildAt(0).findViewById<View>(R.id.btDelete).performClick()
        // btDelete opens a confirmation first; Screens.messageDialog returns that dialog and
        // btDialogOk confirms the removal.
        Screens.messageDialog().findViewById<View>(R.id.btDialogOk).performClick()
        await { myList.adapter!!.itemCount == 0 }
        assertEquals(View.VISIBLE, myList.requireView().findViewById<View>(R.id.emptyMyProductListView).visibility)
        // Syncing the list from the server into the local store shows that the removal reached the
        // server, since an item still saved there would come back after this call.
        MyNewsSystemService.updateList(CustomerHelper.getToken())
        assertFalse(MyNewsItemRepository.hasByNewsItemId(502))
    }

    @Test
    fun listeningToTheLastItemOfMinhaListaPlaysThatItem() {
        // Item 503 is added on the server before the tab opens, so Minha lista loads it together
        // with anything else already saved.
        assertTrue(MyNewsSystemService.add(503, CustomerHelper.getToken()).added)
        val activity = openNewsTab().context as MainNavigationActivity
        activity.bottomNavigation.selectedItemId = ItemNavigationEnum.MY_PRODUCTS.ordinal
        shadowOf(Looper.getMainLooper()).idle()
        val myList = (activity.supportFragmentManager.primaryNavigationFragment as MainMyProductListFragment).adapter!!.createFragment(0) as MyNewsListFragment
        await { myList.remoteDataLoadState == LoadStateEnum.LOADED }
        val rows = laidOut(myList.requireView().findViewById(R.id.rvFavoriteNews))

        // The last row is the one tapped, so the check below proves that only that item, and not
        // the whole list, is queued.
        rows.getChildAt(rows.childCount - 1).findViewById<View>(R.id.btListen).performClick()
        await { Application.instance.playerData.isNewsItem }
        // The player's news queue must hold exactly one item, id 503.
        assertEquals(listOf(503L), Application.instance.playerData.newsItemList.map { it.newsItemId })
    }

    @Test
    fun downloadingASavedItemFromTheReadersSettingsKeepsItInMinhaLista() {
        assertTrue(MyNewsSystemService.add(503, CustomerHelper.getToken()).added)
        val item = NewsSystemService.get(503, CustomerHelper.getToken()).newsItem
        // The reader is built directly from an intent for item 503 alone, passed both as the list
        // and as the item to show.
        val reader = Robolectric.buildActivity(NewsDetailsActivity::class.java, NewsDetailsActivity.newIntent(Application.instance, arrayListOf(item), item, false, false, null)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        reader.findViewById<View>(R.id.btSettings).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // getLatestDialog returns the settings dialog that btSettings has just opened.
        val settings = ShadowDialog.getLatestDialog()
        settings.findViewById<View>(R.id.btDownload).performClick()
        // Tapping download closes the dialog, and the wait is for that close.
        await { !settings.isShowing }

        // What the dialog's close would have set off (taking the item out) has had its time
        repeat(50) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }
        // Fifty rounds of 10 ms sleeping and idling give about half a second for background work
        // started by the close to land before the item is checked.
        assertTrue(MyNewsItemRepository.hasByNewsItemId(503))
    }

    @Test
    fun tappingAnItemOpensTheReaderOnItsArticle() {
        // The tapped article, and the channel it belongs to
        val view = page(openReader(openNewsTab(), 0)).requireView()
        assertEquals("Nova ciclovia liga o centro ao parque", view.findViewById<TextView>(R.id.tvTitle).text.toString())
        // Only the start of the content is compared, so the check holds whatever the article's
        // text goes on to say.
        assertTrue(view.findViewById<TextView>(R.id.tvContent).text.startsWith("O trecho de quatro quilômetros"))
        assertEquals("Brisatia Notícias", view.findViewById<TextView>(R.id.tvChannelTitle).text.toString())
    }

    @Test
    fun aFontSizeChangedInTheReaderIsTheSizeOfTheNextArticleOpened() {
        val list = openNewsTab()
        val reader = openReader(list, 0)
        // textSize is in pixels, so the sizes before and after are compared as floats.
        val before = page(reader).requireView().findViewById<TextView>(R.id.tvContent).textSize
        reader.findViewById<View>(R.id.btSettings).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // No idle follows this tap: the size read on the next line must already be the new one.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btIncreaseFontSize).performClick()
        val changed = page(reader).requireView().findViewById<TextView>(R.id.tvContent).textSize
        assertTrue(changed > before)
        // The reader is closed so the next article opens from the same news list, which is still
        // laid out.
        reader.finish()

        // Row 1 must open at exactly the changed size, with a delta of 0, so the setting carries
        // over from one reader to the next.
        assertEquals(changed, page(openReader(list, 1)).requireView().findViewById<TextView>(R.id.tvContent).textSize, 0f)
    }

    @Test
    fun anItemOpenedToBeHeardOffWifiDoesNotStartWhenAutoplayIsOnlyOnWifi() {
        // The settings' "autoplay only on Wi-Fi", and the phone on a mobile network
        Application.instance.appData.isCurrentAutoPlayOnlyOnWifi = true
        val connectivity = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)
        // Robolectric's shadow gives the active network cellular transport only, so the app sees a
        // mobile network and no Wi-Fi.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR) })

        val item = NewsSystemService.get(503, CustomerHelper.getToken()).newsItem
        // The fifth argument is true here, where the other readers in this class pass false.
        Robolectric.buildActivity(NewsDetailsActivity::class.java, NewsDetailsActivity.newIntent(Application.instance, arrayListOf(item), item, false, true, null)).setup()

        // The player would start after the core's access check on the IO thread
        repeat(100) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }
        // After about a second of sleeping and idling, the player must hold no news item.
        assertFalse(Application.instance.playerData.isNewsItem)
    }

    @Test
    fun theNewsSearchFindsTheNewsHoldingTheQueryInAnyChannelAndKeepsTheQuery() {
        val search = openNewsSearch()
        // The query is typed in capitals and sent with the search action, as the keyboard's search
        // key would; the title found has the word in lower case, so the match ignores case.
        search.requireView().findViewById<EditText>(R.id.edQuery).apply { setText("TEATRO") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        await { search.remoteDataLoadState == LoadStateEnum.LOADED }
        val found = texts(laidOut(search.requireView().findViewById(R.id.rvNews)))
        // As in the tab test, only titles picked by their opening words are kept, and exactly one
        // remains.
        assertEquals(listOf("Festival de teatro abre inscrições"), found.filter { it.startsWith("Festival") || it.startsWith("Nova") || it.startsWith("Feira") || it.startsWith("Time") })
        // The found item's channel is not one of the two followed channels openNewsTab checks, so
        // the search reaches beyond the followed channels.
        assertTrue(found.contains("Brisatia Cultura"))

        // The query is in the search history (the core's search_items table)
        await { searchHistory().contains("TEATRO") }
    }

    @Test
    fun aOneLetterQueryShowsTheMinimumSizeMessage() {
        val search = openNewsSearch()
        // One letter is below the two-letter minimum the message asks for; no await is used, a
        // single idle has to show the error.
        search.requireView().findViewById<EditText>(R.id.edQuery).apply { setText("t") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, search.requireView().findViewById<View>(R.id.errorView).visibility)
        assertEquals("Digite ao menos duas letras para buscar.", search.requireView().findViewById<TextView>(R.id.tvErrorMessage).text.toString())
        // The content view is gone while the error shows, so only the message is visible.
        assertEquals(View.GONE, search.requireView().findViewById<View>(R.id.contentView).visibility)
    }

    /** The news search, opened from the Notícias toolbar. */
    private fun openNewsSearch(): NewsSearchFragment {
        val activity = openNewsTab().context as MainNavigationActivity
        activity.findViewById<View>(R.id.btNewsSearch).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // currentFragment is the search screen that the toolbar button has put on top.
        return activity.currentFragment as NewsSearchFragment
    }

    /** The texts of the searches the core stored. */
    private fun searchHistory(): List<String> {
        // The core's database file sits in the app's files directory under this name and is opened
        // read-only, so reading it cannot alter what the app stored.
        val file = File(ApplicationProvider.getApplicationContext<Context>().filesDir, "brisatia.db")
        // Each row's doc column holds a JSON document whose text field is the query; use closes
        // both the cursor and the database, even when a row fails to parse.
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT doc FROM search_items", null).use { c ->
                return (0 until c.count).map { c.moveToPosition(it); JSONObject(c.getString(0)).getString("text") }
            }
        }
    }

    @Test
    fun aChannelLeftInTheChannelsScreenLeavesTheNewsTabs() {
        val activity = openNewsTab().context as MainNavigationActivity
        activity.findViewById<View>(R.id.btManageChannels).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val channels = activity.currentFragment as NewsManageChannelsFragment
        // The channels list is only read once the fragment has an adapter, since until then it has
        // no rows to lay out.
        await { channels.adapter != null }
        val rows = laidOut(channels.requireView().findViewById(R.id.rvChannels))
        // single fails unless exactly one laid-out row carries the sports channel's title.
        val sports = (0 until rows.childCount).map { rows.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.tvChannelTitle).text == "Brisatia Esportes" }
        // The checkbox is marked pressed before the click, as a finger on it would leave it.
        sports.findViewById<CheckBox>(R.id.cbFollow).apply { isPressed = true }.performClick()

        // Back returns to the news tab, which has to load its channels again, hence the wait for a
        // single tab.
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        val main = activity.supportFragmentManager.primaryNavigationFragment as NewsMainFragment
        await { main.remoteDataLoadState == LoadStateEnum.LOADED && main.tabsAdapter!!.itemCount == 1 }
        assertEquals("Brisatia Notícias", main.tabsAdapter!!.getTitle(0))
    }

    @Test
    fun theCustomersChannelOrderOutlivesASyncWithTheServer() {
        // The first sync brings the server's channels into the local store so the local update has
        // rows to change.
        MyNewsSystemService.updateList(CustomerHelper.getToken())
        // Locally, channel 2 is put before channel 1; the second sync must leave that order in
        // place, as the check by weight below shows.
        NewsChannelRepository.updateForChannels(arrayListOf(NewsChannelForUpdate(2, false, 1), NewsChannelForUpdate(1, true, 2)))
        MyNewsSystemService.updateList(CustomerHelper.getToken())
        assertEquals(listOf(2L, 1L), NewsChannelRepository.findAllFollowingOrderByWeight().map { it.newsChannelId })
    }

    /** Starts the main navigation (the news tab first) and returns the list of the first channel's page, laid out. */
    private fun openNewsTab(activity: MainNavigationActivity = Robolectric.buildActivity(MainNavigationActivity::class.java).setup().get()): RecyclerView {
        // The news tab is the main navigation's first screen, so primaryNavigationFragment is
        // NewsMainFragment without a tab being chosen.
        val main = activity.supportFragmentManager.primaryNavigationFragment as NewsMainFragment
        await { main.remoteDataLoadState == LoadStateEnum.LOADED }
        // Both followed channels must appear as tab titles, in this order, before any page is
        // read.
        assertEquals(listOf("Brisatia Notícias", "Brisatia Esportes"), (0 until main.tabsAdapter!!.itemCount).map { main.tabsAdapter!!.getTitle(it) })

        // The first page loads apart from the tab list, so a second wait; getItem can return null
        // until that page exists, which the safe call allows.
        await { main.tabsAdapter!!.getItem(0)?.remoteDataLoadState == LoadStateEnum.LOADED }
        return laidOut(main.tabsAdapter!!.getItem(0)!!.requireView().findViewById(R.id.rvNews))
    }

    /** Taps a row of the news list and starts the reader it opens. */
    private fun openReader(list: RecyclerView, position: Int): NewsDetailsActivity {
        // The click starts the reader through the activity, and Robolectric records the intent
        // instead of launching it; the intent is then built into a real reader.
        list.getChildAt(position).performClick()
        val started = shadowOf(list.context as MainNavigationActivity).nextStartedActivity
        assertEquals(NewsDetailsActivity::class.java.name, started.component?.className)
        val reader = Robolectric.buildActivity(NewsDetailsActivity::class.java, started).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return reader
    }

    /** The reader's page on screen. */
    private fun page(reader: NewsDetailsActivity): NewsDetailsFragment =
        reader.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.filterIsInstance<NewsDetailsFragment>().single()

    /** The texts of a view tree. */
    private fun texts(view: View, into: ArrayList<String> = ArrayList()): ArrayList<String> {
        // Empty texts are skipped; views are visited depth first in child order, so a list's texts
        // come out in the order of its rows.
        if (view is TextView && view.text.isNotEmpty()) into.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), into)
        return into
    }
}
