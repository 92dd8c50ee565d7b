/*
 * Tests the e-book reader under Robolectric. Each test starts a BackendServer, logs in the
 * subscribing account, fetches catalog item 301 and waits for the app's reader settings before any
 * reader opens. A reader comes either from the product details, by tapping the button with a given
 * label and building ReaderActivity from the intent it started, or directly through open. Both
 * wait until the page number text is filled, which happens only once Readium has loaded the
 * publication. Assertions read the navigator's locator, the current page WebView's loaded HTML
 * through its shadow, downloaded files and the bookmark and settings stores, while waitFor drives
 * the main looper.
 */
package br.com.brisatia.ubookapp.ui.reader

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.dialog.ReaderBookmarkListDialog
import br.com.brisatia.ubookapp.enums.ReaderThemeEnum
import br.com.brisatia.ubookapp.model.ReaderSettings
import br.com.brisatia.ubookapp.ui.Screens
import br.com.brisatia.ubookapp.ui.activity.ProductDetailsActivity
import br.com.brisatia.ubookapp.ui.activity.ReaderActivity
import br.com.brisatia.ubookapp.ui.fragment.ReaderReadium2Fragment
import br.com.brisatia.ubookapp.ui.fragment.ReaderTelnetroFragment
import com.brisatia.domain.Product
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.repository.BookmarkRepository
import com.brisatia.repository.DownloadRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.ProductSystemService
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.readium.r2.navigator.R2BasicWebView
import org.readium.r2.navigator.pager.R2EpubPageFragment
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import stubserver.BackendServer

/** The e-book reader fetches an e-book of the backend stand-in (the sample for a customer who may not read it) and opens it with Readium. */
@RunWith(RobolectricTestRunner::class)
class ReaderTest {

    private lateinit var server: BackendServer
    /**
     * setUp sets this to item 301; a test may replace it before opening a reader, as the licence
     * test does with 303.
     */
    private lateinit var product: Product

    @Before
    fun setUp() {
        server = Screens.start()
        assertTrue(CustomerSystemService.login("ana@exemplo.test", "senha123", "android").response.success)
        product = ProductSystemService.get(301, false, "test").product
        // Reader settings reach the app data asynchronously; waiting here keeps a reader from
        // opening before they exist.
        waitFor { Application.getInstance().appData.readerSettings != null }
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun anEbookOpensFromItsDetailsAtItsFirstPage() {
        val reader = fromDetails("Ler")
        waitFor { reader.findViewById<TextView>(R.id.tvPageInformation).text.isNotEmpty() }
        val page = currentPage(reader)

        // The WebView's last loaded HTML holds the first chapter, which shows the first page was
        // rendered.
        assertTrue(shadowOf(page).lastLoadDataWithBaseURL.data.contains("Cheguei à cidade no fim da tarde"))
        assertEquals(1, fragment(reader).navigator.currentLocator.value.locations.position)
        assertEquals("1", reader.findViewById<TextView>(R.id.tvPageInformation).text.toString())
        // Fetched whole, and its download recorded
        assertTrue(File(EnvironmentHelper.getEpubDownloadFilePath(product.catalogId, false)).exists())
        // The whole e-book's download is recorded under chapter id 0.
        assertTrue(DownloadRepository.findByCatalogIdAndChapterId(product.catalogId, 0L).downloaded)
    }

    @Test
    fun aCustomerWithoutSubscriptionReadsTheSample() {
        // Logs in the other account over the one setUp used, so its rights decide which label the
        // details show.
        assertTrue(CustomerSystemService.login("bruno@exemplo.test", "senha123", "android").response.success)
        val reader = fromDetails("Ler amostra")
        waitFor { reader.findViewById<TextView>(R.id.tvPageInformation).text.isNotEmpty() }

        assertTrue(File(EnvironmentHelper.getEpubDownloadFilePath(product.catalogId, true)).exists())
        // Only the sample is fetched; the full file must not exist.
        assertFalse(File(EnvironmentHelper.getEpubDownloadFilePath(product.catalogId, false)).exists())
        assertTrue(shadowOf(currentPage(reader)).lastLoadDataWithBaseURL.data.contains("Cheguei à cidade no fim da tarde"))
    }

    @Test
    fun aFailedFetchShowsTheErrorAndClosesTheReader() {
        // Stopping the server first makes the e-book fetch fail.
        server.stop()
        val reader = Robolectric.buildActivity(ReaderActivity::class.java, ReaderActivity.newIntent(ApplicationProvider.getApplicationContext(), product)).setup().get()
        // Waits for the dialog whose message is the generic connection error; ShadowDialog tracks
        // the latest dialog shown.
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { shadowOf(it).message?.toString() } == reader.getString(R.string.error_generic_connection) }

        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(reader.isFinishing)
        // The failed fetch leaves no file at the full download path.
        assertFalse(File(EnvironmentHelper.getEpubDownloadFilePath(product.catalogId, false)).exists())
    }

    @Test
    fun anEbookOfTheReadingSystemFailsToLoadWithoutItsLicenceAndTheDetailsAreBack() {
        product = ProductSystemService.get(303, false, "test").product
        // The details activity is kept so it can be checked after the reader closes.
        val details = details()
        val reader = fromDetails("Ler", details)
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { shadowOf(it).message?.toString() } == reader.getString(R.string.reader_error_load) }

        // Fetched, then the reading system's reader refused by its licence check
        assertTrue(reader.currentFragment is ReaderTelnetroFragment)
        assertTrue(File(EnvironmentHelper.getEpubDownloadFilePath(product.catalogId, false)).exists())
        // The licence failure shows only as an ERROR log naming that exception, which ShadowLog
        // captures.
        assertTrue(ShadowLog.getLogs().any { it.type == android.util.Log.ERROR && it.msg.contains("LicenseKeyMissingException") })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(reader.isFinishing)
        // Closing the reader returns to the details, which remain open and still show the product
        // title.
        assertFalse(details.isFinishing)
        assertTrue(texts(details.window.decorView).any { it.text.toString() == product.title })
    }

    @Test
    fun aTapOnTheRightEdgeTurnsThePage() {
        val reader = open().get()

        // Taps 5 pixels in from the right edge of the current page's measured width.
        tap(currentPage(reader), currentPage(reader).measuredWidth - 5f)
        waitFor { fragment(reader).navigator.currentLocator.value.locations.position == 2 }

        // Position 2 belongs to the next resource, so the page turn crossed into cap2.xhtml.
        assertTrue(fragment(reader).navigator.currentLocator.value.href.endsWith("cap2.xhtml"))
        assertTrue(shadowOf(currentPage(reader)).lastLoadDataWithBaseURL.data.contains("A estrada sobe a serra"))
        waitFor { reader.findViewById<TextView>(R.id.tvPageInformation).text.toString() == "2" }
    }

    @Test
    fun aChapterOfTheListIsOpened() {
        val reader = open().get()

        reader.findViewById<View>(R.id.btShowChapterList).performClick()
        idle()
        // The chapter list is the only DialogFragment in the Readium fragment's child manager;
        // single fails if there are none or several.
        val dialog = fragment(reader).childFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.list)
        // Laying the list out at 320 by 400 creates its rows, so getChildAt returns views.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 320, 400)
        // Child 2 is the third row, which the navigator then shows as position 3.
        list.getChildAt(2).performClick()

        waitFor { fragment(reader).navigator.currentLocator.value.locations.position == 3 }
        assertTrue(shadowOf(currentPage(reader)).lastLoadDataWithBaseURL.data.contains("Volto para casa"))
    }

    @Test
    fun theReaderReopensAtThePageLeft() {
        val first = open()
        tap(currentPage(first.get()), currentPage(first.get()).measuredWidth - 5f)
        waitFor { first.get().findViewById<TextView>(R.id.tvPageInformation).text.toString() == "2" }
        // Pausing, stopping and destroying the first reader lets it save its location before the
        // second one opens.
        first.pause().stop().destroy()

        val reader = open().get()
        // The new reader restores position 2 instead of starting at 1.
        waitFor { fragment(reader).navigator.currentLocator.value.locations.position == 2 }
        assertTrue(shadowOf(currentPage(reader)).lastLoadDataWithBaseURL.data.contains("A estrada sobe a serra"))
    }

    @Test
    fun aBookmarkIsAddedAndListed() {
        val reader = open().get()

        reader.findViewById<View>(R.id.btAddBookmark).performClick()
        // Adding asks for confirmation in the app's message dialog, and OK goes ahead.
        Screens.messageDialog().findViewById<View>(R.id.btDialogOk).performClick()
        waitFor { BookmarkRepository.findAllByCatalogIdOrderByBookmarkedAtDesc(product.catalogId).size == 1 }
        // The remove button becoming visible shows the page is now bookmarked.
        waitFor { reader.findViewById<View>(R.id.btRemoveBookmark).visibility == View.VISIBLE }

        reader.findViewById<View>(R.id.btShowBookmarkList).performClick()
        idle()
        // Unlike the chapter list, the bookmark dialog lives in the parent fragment manager.
        val dialog = fragment(reader).parentFragmentManager.fragments.filterIsInstance<ReaderBookmarkListDialog>().single()
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.list)
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 320, 400)
        // The row title combines the chapter title and the page number.
        assertEquals("Primeira carta - Página 1", list.getChildAt(0).findViewById<TextView>(R.id.tvTitle).text.toString())
    }

    @Test
    fun theBookmarkOfThePageShownIsRemoved() {
        val reader = open().get()
        reader.findViewById<View>(R.id.btAddBookmark).performClick()
        Screens.messageDialog().findViewById<View>(R.id.btDialogOk).performClick()
        waitFor { reader.findViewById<View>(R.id.btRemoveBookmark).visibility == View.VISIBLE }

        reader.findViewById<View>(R.id.btRemoveBookmark).performClick()
        // Removing also asks for confirmation.
        Screens.messageDialog().findViewById<View>(R.id.btDialogOk).performClick()

        // Removed on the server, then locally; the page shows the add button again
        waitFor { reader.findViewById<View>(R.id.btAddBookmark).visibility == View.VISIBLE }
        assertTrue(BookmarkRepository.findAllByCatalogIdOrderByBookmarkedAtDesc(product.catalogId).isEmpty())
    }

    @Test
    fun readerSettingsAreKept() {
        val controller = open()
        val reader = controller.get()

        reader.findViewById<View>(R.id.btShowReaderSettings).performClick()
        idle()
        val settings = fragment(reader).childFragmentManager.fragments.filterIsInstance<DialogFragment>().single().requireView()
        settings.findViewById<View>(R.id.btFontSizeUp).performClick()
        settings.findViewById<View>(R.id.btTheme3).performClick()
        // Pausing makes the reader persist its settings to shared data.
        controller.pause()

        // Polls the stored JSON until the theme reaches THEME_3, then expects the font size one
        // step above the default, since btFontSizeUp was tapped once.
        waitFor { ReaderSettings.fromJson(SharedDataHelper.getReaderSettings())?.theme == ReaderThemeEnum.THEME_3 }
        assertEquals(ReaderSettings.FONT_SIZE_DEFAULT + ReaderSettings.FONT_SIZE_STEP, ReaderSettings.fromJson(SharedDataHelper.getReaderSettings())!!.fontSize)
    }

    /**
     * Builds the reader straight from its intent, skipping the details.
     */
    private fun open(): ActivityController<ReaderActivity> {
        val controller = Robolectric.buildActivity(ReaderActivity::class.java, ReaderActivity.newIntent(ApplicationProvider.getApplicationContext(), product)).setup()
        // The navigator's pages, then the reader's wiring after the publication loaded
        waitFor { controller.get().findViewById<TextView>(R.id.tvPageInformation).text.isNotEmpty() }
        return controller
    }

    /** The product's details, then a tap on the button of that text: the reader the details start. */
    private fun fromDetails(button: String, details: ProductDetailsActivity = details()): ReaderActivity {
        // Waits for a TextView whose text equals the button text exactly, because the label
        // appears only after the details have loaded.
        waitFor { texts(details.window.decorView).any { it.text.toString() == button } }
        val label = texts(details.window.decorView).first { it.text.toString() == button }
        (generateSequence(label as View) { it.parent as? View }.first { it.isClickable }).performClick()
        val intent = shadowOf(details).nextStartedActivity
        assertEquals(ReaderActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(ReaderActivity::class.java, intent).setup().get()
    }

    private fun details(): ProductDetailsActivity = Robolectric.buildActivity(ProductDetailsActivity::class.java,
        ProductDetailsActivity.newIntent(ApplicationProvider.getApplicationContext(), product, null, null, null, null)).setup().get()

    /**
     * Collects every TextView depth-first, including empty ones.
     */
    private fun texts(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun fragment(reader: ReaderActivity) = reader.currentFragment as ReaderReadium2Fragment

    private fun currentPage(reader: ReaderActivity): R2BasicWebView {
        val pager = fragment(reader).resourcePager
        // The adapter keys its page fragments by item id, so the pager's current index is turned
        // into an item id first; the cast and the !! fail if that page is not yet an EPUB page
        // with a WebView.
        return (fragment(reader).adapter.mFragments.get(fragment(reader).adapter.getItemId(pager.currentItem)) as R2EpubPageFragment).webView!!
    }

    private fun tap(view: View, x: Float) {
        val time = SystemClock.uptimeMillis()
        // A down and an up at the same point, 50 ms apart and at y 100, are sent straight to the
        // WebView, which makes a tap rather than a drag or long press.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 100f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, 100f, 0))
    }

    /**
     * idleFor advances the main looper's clock by the duration and runs the tasks that fall due,
     * so delayed posts fire.
     */
    private fun idle(duration: Duration = Duration.ofMillis(100)) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    /** Lets the main looper and the IO threads work until the condition holds (10 s at most). */
    private fun waitFor(condition: () -> Boolean) {
        // The condition is checked before any sleep, so one that already holds returns at once;
        // each round sleeps 10 ms of real time for background threads and advances the looper by
        // 100 ms.
        val deadline = System.currentTimeMillis() + 10000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            Thread.sleep(10)
            idle()
        }
    }
}
