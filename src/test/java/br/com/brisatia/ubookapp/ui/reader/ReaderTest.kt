package br.com.brisatia.ubookapp.ui.reader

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
import br.com.brisatia.ubookapp.ui.activity.ReaderActivity
import br.com.brisatia.ubookapp.ui.fragment.ReaderReadium2Fragment
import com.brisatia.domain.Product
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.repository.BookmarkRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.ProductSystemService
import java.io.File
import java.net.URL
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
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
import stubserver.BackendServer

/** The e-book reader opens a downloaded e-book of the backend stand-in with Readium. */
@RunWith(RobolectricTestRunner::class)
class ReaderTest {

    private lateinit var server: BackendServer
    private lateinit var product: Product

    @Before
    fun setUp() {
        server = Screens.start()
        assertTrue(CustomerSystemService.login("ana@exemplo.test", "senha123", "android").response.success)
        product = ProductSystemService.get(301, false, "test").product
        // The e-book where its download leaves it
        val file = File(EnvironmentHelper.getEpubDownloadFilePath(product.catalogId, false))
        file.parentFile!!.mkdirs()
        URL(product.engineData["epubUrl"]).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
        waitFor { Application.getInstance().appData.readerSettings != null }
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun anEbookOpensAtItsFirstPage() {
        val reader = open().get()
        val page = currentPage(reader)

        assertTrue(shadowOf(page).lastLoadDataWithBaseURL.data.contains("Cheguei à cidade no fim da tarde"))
        assertEquals(1, fragment(reader).navigator.currentLocator.value.locations.position)
        assertEquals("1", reader.findViewById<TextView>(R.id.tvPageInformation).text.toString())
    }

    @Test
    fun aTapOnTheRightEdgeTurnsThePage() {
        val reader = open().get()

        tap(currentPage(reader), currentPage(reader).measuredWidth - 5f)
        waitFor { fragment(reader).navigator.currentLocator.value.locations.position == 2 }

        assertTrue(fragment(reader).navigator.currentLocator.value.href.endsWith("cap2.xhtml"))
        assertTrue(shadowOf(currentPage(reader)).lastLoadDataWithBaseURL.data.contains("A estrada sobe a serra"))
        waitFor { reader.findViewById<TextView>(R.id.tvPageInformation).text.toString() == "2" }
    }

    @Test
    fun aChapterOfTheListIsOpened() {
        val reader = open().get()

        reader.findViewById<View>(R.id.btShowChapterList).performClick()
        idle()
        val dialog = fragment(reader).childFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.list)
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 320, 400)
        list.getChildAt(2).performClick()

        waitFor { fragment(reader).navigator.currentLocator.value.locations.position == 3 }
        assertTrue(shadowOf(currentPage(reader)).lastLoadDataWithBaseURL.data.contains("Volto para casa"))
    }

    @Test
    fun theReaderReopensAtThePageLeft() {
        val first = open()
        tap(currentPage(first.get()), currentPage(first.get()).measuredWidth - 5f)
        waitFor { first.get().findViewById<TextView>(R.id.tvPageInformation).text.toString() == "2" }
        first.pause().stop().destroy()

        val reader = open().get()
        waitFor { fragment(reader).navigator.currentLocator.value.locations.position == 2 }
        assertTrue(shadowOf(currentPage(reader)).lastLoadDataWithBaseURL.data.contains("A estrada sobe a serra"))
    }

    @Test
    fun aBookmarkIsAddedAndListed() {
        val reader = open().get()

        reader.findViewById<View>(R.id.btAddBookmark).performClick()
        Screens.messageDialog().findViewById<View>(R.id.btDialogOk).performClick()
        waitFor { BookmarkRepository.findAllByCatalogIdOrderByBookmarkedAtDesc(product.catalogId).size == 1 }
        waitFor { reader.findViewById<View>(R.id.btRemoveBookmark).visibility == View.VISIBLE }

        reader.findViewById<View>(R.id.btShowBookmarkList).performClick()
        idle()
        val dialog = fragment(reader).parentFragmentManager.fragments.filterIsInstance<ReaderBookmarkListDialog>().single()
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.list)
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 320, 400)
        assertEquals("Primeira carta - Página 1", list.getChildAt(0).findViewById<TextView>(R.id.tvTitle).text.toString())
    }

    @Test
    fun theBookmarkOfThePageShownIsRemoved() {
        val reader = open().get()
        reader.findViewById<View>(R.id.btAddBookmark).performClick()
        Screens.messageDialog().findViewById<View>(R.id.btDialogOk).performClick()
        waitFor { reader.findViewById<View>(R.id.btRemoveBookmark).visibility == View.VISIBLE }

        reader.findViewById<View>(R.id.btRemoveBookmark).performClick()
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
        controller.pause()

        waitFor { ReaderSettings.fromJson(SharedDataHelper.getReaderSettings())?.theme == ReaderThemeEnum.THEME_3 }
        assertEquals(ReaderSettings.FONT_SIZE_DEFAULT + ReaderSettings.FONT_SIZE_STEP, ReaderSettings.fromJson(SharedDataHelper.getReaderSettings())!!.fontSize)
    }

    private fun open(): ActivityController<ReaderActivity> {
        val controller = Robolectric.buildActivity(ReaderActivity::class.java, ReaderActivity.newIntent(ApplicationProvider.getApplicationContext(), product)).setup()
        // The navigator's pages, then the reader's wiring after the publication loaded
        waitFor { controller.get().findViewById<TextView>(R.id.tvPageInformation).text.isNotEmpty() }
        return controller
    }

    private fun fragment(reader: ReaderActivity) = reader.currentFragment as ReaderReadium2Fragment

    private fun currentPage(reader: ReaderActivity): R2BasicWebView {
        val pager = fragment(reader).resourcePager
        return (fragment(reader).adapter.mFragments.get(fragment(reader).adapter.getItemId(pager.currentItem)) as R2EpubPageFragment).webView!!
    }

    private fun tap(view: View, x: Float) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 100f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, 100f, 0))
    }

    private fun idle(duration: Duration = Duration.ofMillis(100)) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    /** Lets the main looper and the IO threads work until the condition holds (10 s at most). */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            Thread.sleep(10)
            idle()
        }
    }
}
