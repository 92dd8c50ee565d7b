/*
 * Exercises how products open and how the player's screens behave, under Robolectric against a
 * local BackendServer. It covers audiobooks for a subscriber and a non-subscriber, an ebook, the
 * chapter list, bookmarks and the skip-time menu. openAudiobook logs in and calls
 * AppUtil.openProduct as a product tap does. Because the player works off the main thread,
 * awaitStartedActivity and awaitDialog poll the main looper with short sleeps until a started
 * activity or a shown dialog appears, and fail after ten seconds. Playback state is read from the
 * shared Application.instance.playerData.
 */
package br.com.brisatia.ubookapp.ui.player

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.dialog.PlayerDialogFragment
import br.com.brisatia.ubookapp.event.EventPlayerChapterChanged
import br.com.brisatia.ubookapp.ui.Screens
import br.com.brisatia.ubookapp.ui.activity.PlayerBookmarkFormActivity
import br.com.brisatia.ubookapp.ui.activity.PlayerChapterListActivity
import br.com.brisatia.ubookapp.ui.activity.ReaderActivity
import br.com.brisatia.ubookapp.ui.fragment.PlayerChapterListFragment
import br.com.brisatia.ubookapp.ui.fragment.PlayerFragment
import com.brisatia.domain.LocalBookmark
import com.brisatia.enumerator.FormMethodEnum
import com.brisatia.enumerator.LoadStateEnum
import br.com.brisatia.ubookapp.enums.PlayerStateEnum
import com.brisatia.repository.BookmarkRepository
import com.brisatia.time.DateTime
import org.greenrobot.eventbus.EventBus
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.ui.activity.MainNavigationActivity
import br.com.brisatia.ubookapp.ui.activity.PlayerActivity
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.PlayerUtil
import com.brisatia.domain.Product
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.ProductSystemService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import stubserver.BackendServer

/** Opening audiobooks: the player for a subscriber; the preview or the pricing page for a customer without a subscription. */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = Screens.start()
    }

    @After
    fun tearDown() {
        // Screens.stop is handed the server started in setUp and runs after every test.
        Screens.stop(server)
    }

    @Test
    fun aSubscriberOpeningAnAudiobookHearsItsFirstChapterInThePlayer() {
        val (activity, product) = openAudiobook("ana@exemplo.test")

        val intent = awaitStartedActivity(activity)
        assertEquals(PlayerActivity::class.java.name, intent.component?.className)
        val playerData = Application.instance.playerData
        // The chapters are fetched from the service so the player's chapter and titles can be
        // compared with the server's own list.
        val chapters = ProductSystemService.getChapters(product.catalogId, CustomerHelper.getToken()).list
        assertEquals(product.catalogId, playerData.catalogId)
        // The stand-in's chapters are short tones that Robolectric's audio track plays through at once,
        // so the player may already have gone on from the first chapter to the second
        assertTrue(playerData.chapterId in chapters.sortedBy { it.sequence }.take(2).map { it.chapterId })
        // A subscriber gets the full audiobook, not the preview.
        assertTrue(!playerData.isPreviewMode)

        // The player screen shows the item and the chapter playing (the stand-in's chapters last 3 s)
        val player = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        // Idling lets the player screen bind the item and chapter before its views are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(product.title, player.findViewById<TextView>(R.id.tvProductTitle).text.toString())
        // The expected title is looked up from whichever chapter is playing at that moment, since
        // that may already be the second one.
        assertEquals(chapters.first { it.chapterId == playerData.chapterId }.title, player.findViewById<TextView>(R.id.tvChapterTitle).text.toString())
    }

    @Test
    fun aCustomerWithoutSubscriptionHearsOnlyThePreview() {
        val (activity, _) = openAudiobook("bruno@exemplo.test")

        assertEquals(PlayerActivity::class.java.name, awaitStartedActivity(activity).component?.className)
        // A customer without a subscription still reaches PlayerActivity, but in preview mode with
        // chapterId 0, so no real chapter is playing.
        assertTrue(Application.instance.playerData.isPreviewMode)
        assertEquals(0L, Application.instance.playerData.chapterId)
    }

    @Test
    fun aCustomerWithoutSubscriptionAndNoPreviewIsSentToThePricingPage() {
        // usePreview = false overrides needUsePreview, so the customer without access is not
        // offered the preview.
        openAudiobook("bruno@exemplo.test", usePreview = false)

        // The pricing page's popup (a web page posted to, which Robolectric does not record)
        val dialog = awaitDialog()
        // The dialog counts as the pricing page only if its view tree holds a WebView.
        assertTrue(findWebView(dialog.window!!.decorView) != null)
        // catalogId stays 0 because the player was never given the audiobook.
        assertEquals(0L, Application.instance.playerData.catalogId)
    }

    @Test
    fun aSubscriberOpeningAnEbookGetsTheReader() {
        // The ebook test logs in directly, since openAudiobook always opens audiobook 101.
        assertTrue(CustomerSystemService.login("ana@exemplo.test", "senha123", "android").response.success)
        val activity = Robolectric.buildActivity(MainNavigationActivity::class.java).setup().get()
        val ebook = ProductSystemService.get(301, true, CustomerHelper.getToken()).product
        AppUtil.openProduct(activity, ebook, -1, false, -1L, true, "Details", null, null, null, null, null, null)

        // The start is read right away with no polling, so for an ebook openProduct starts
        // ReaderActivity synchronously.
        assertEquals(ReaderActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun aChapterTappedInTheChapterListIsPlayedByThePlayer() {
        val (activity, product) = openAudiobook("ana@exemplo.test")
        // The returned intent is not used; the wait only makes sure the player has started before
        // the chapter list opens.
        awaitStartedActivity(activity)

        AppUtil.goToPlayerChapterListActivity(activity, product, -1L)
        val chapterList = Robolectric.buildActivity(PlayerChapterListActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val fragment = chapterList.currentFragment as PlayerChapterListFragment
        // If the ten-second deadline passes, the loop just ends and the itemCount assertion below
        // reports the failure.
        val deadline = System.currentTimeMillis() + 10000
        while (fragment.remoteDataLoadState != LoadStateEnum.LOADED && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val list = chapterList.findViewById<RecyclerView>(R.id.rvChapterList)
        // The list is measured and laid out at a fixed 1080×1920 so that view holders exist for
        // findViewHolderForAdapterPosition.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        assertEquals(3, list.adapter!!.itemCount)
        // Position 1 is the second of the three chapters; the sticky event below must carry that
        // same index.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        // The player takes the chapter from the sticky event when it shows again
        assertTrue(chapterList.isFinishing)
        // removeStickyEvent both returns the event and clears it, so no sticky event is left
        // behind for other tests.
        assertEquals(1, EventBus.getDefault().removeStickyEvent(EventPlayerChapterChanged::class.java).chapterIndex)
    }

    @Test
    fun aBookmarkMadeInThePlayerKeepsTheNotesOfItsFormAndReachesTheServer() {
        val (activity, product) = openAudiobook("ana@exemplo.test")
        awaitStartedActivity(activity)
        // The bookmark is made on the first chapter the server lists.
        val chapter = ProductSystemService.getChapters(product.catalogId, CustomerHelper.getToken()).list[0]
        // The player stores the bookmark at the playing position, then offers its form
        val id = BookmarkRepository.insert(LocalBookmark(0L, chapter.chapterId, product.catalogId, product.catalogType, 2, 0L,
            DateTime.getCurrentDateTime(), CustomerHelper.getToken(), "", 0, false, false, "audio", HashMap(),
            DateTime.getCurrentDateTime(), DateTime.getCurrentDateTime()))
        // CREATE opens the form for the bookmark just stored, with product and chapter given for
        // display and saving.
        val intent = PlayerBookmarkFormActivity.newIntent(activity, FormMethodEnum.CREATE, product, chapter, BookmarkRepository.findById(id))
        val form = Robolectric.buildActivity(PlayerBookmarkFormActivity::class.java, intent).setup().get()

        form.findViewById<EditText>(R.id.etBookmarkNotes).setText("Gostei desta parte")
        form.findViewById<Button>(R.id.btSaveBookmark).performClick()
        // Saving finishes the form only after its background work, so the test polls isFinishing
        // for up to ten seconds.
        val deadline = System.currentTimeMillis() + 10000
        while (!form.isFinishing && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }

        val saved = BookmarkRepository.findById(id)
        assertEquals("Gostei desta parte", saved.notes)
        // uploaded with a positive remoteId shows that the bookmark reached the server, not just
        // the local table.
        assertTrue(saved.uploaded && saved.remoteId > 0)
    }

    @Test
    fun aLongPressOnTheSkipButtonAndAPickOf30SecondsMovesTheSkipTo30() {
        val (activity, _) = openAudiobook("ana@exemplo.test")
        val player = Robolectric.buildActivity(PlayerActivity::class.java, awaitStartedActivity(activity)).setup().get()
        val fragment = player.currentFragment as PlayerFragment
        // The skip menu opens while the player plays: the stand-in's short chapters may have played
        // through already, so a chapter starts again (another one on a second try) and the long press
        // comes as soon as it plays. The clock moves with the time that passes, as on a device: the
        // player's own thread waits for it
        val looper = shadowOf(Looper.getMainLooper())
        var menu: PlayerDialogFragment? = null
        // Up to three attempts play chapters 0, 1 and 0 in turn (attempt % 2), each followed by a
        // long press, until the skip menu appears.
        for (attempt in 0..2) {
            PlayerUtil.goToChapterIndexAndTime(attempt % 2, 0)
            val deadline = System.currentTimeMillis() + 5000
            // idleFor moves the looper's clock by the same 2 ms that were slept, so scheduled
            // player work runs as time passes.
            while (Application.instance.playerData.playerState != PlayerStateEnum.PLAYING && System.currentTimeMillis() < deadline) {
                Thread.sleep(2)
                looper.idleFor(Duration.ofMillis(2))
            }
            // The long press comes right after PLAYING is seen, before a short chapter can end.
            player.findViewById<View>(R.id.btForward).performLongClick()
            val until = System.currentTimeMillis() + 3000
            // The menu is a child fragment of PlayerFragment; it is polled by its tag for up to
            // three seconds per attempt.
            while (menu == null && System.currentTimeMillis() < until) {
                Thread.sleep(10)
                looper.idle()
                menu = fragment.childFragmentManager.findFragmentByTag("skipRewindDialog") as PlayerDialogFragment?
            }
            if (menu != null) break
        }
        // The third option is 30 seconds
        Screens.laidOut(menu!!.requireView().findViewById(R.id.rvSpeed)).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // The choice is stored in SharedDataHelper, where it is read back here.
        assertEquals(30, SharedDataHelper.getPlayerFowardTime())
    }

    /**
     * Logs in and opens the premium audiobook 101 from the main navigation, as a product tap does;
     * with the preview the customer may hear when the customer has no access (or not).
     */
    private fun openAudiobook(email: String, usePreview: Boolean? = null): Pair<Activity, Product> {
        // Every account here uses the same password; the login must succeed before the token is
        // used.
        assertTrue(CustomerSystemService.login(email, "senha123", "android").response.success)
        val activity = Robolectric.buildActivity(MainNavigationActivity::class.java).setup().get()
        val product = ProductSystemService.get(101, true, CustomerHelper.getToken()).product
        // When usePreview is null, CustomerHelper.needUsePreview decides it from the product for
        // the logged-in customer.
        AppUtil.openProduct(activity, product, -1, usePreview ?: CustomerHelper.needUsePreview(product), -1L, true, "Details",
            null, null, null, null, null, null)
        return Pair(activity, product)
    }

    private fun awaitDialog(): Dialog {
        val deadline = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            // A dialog counts only while it is showing; the looper is idled before each check so
            // that a posted show has run.
            ShadowDialog.getLatestDialog()?.let { if (it.isShowing) return it }
            Thread.sleep(10)
        }
        throw AssertionError("No dialog shown")
    }

    /**
     * Depth-first search that returns the first WebView in the tree, or null when there is none.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }

    /** The player works on the IO thread, then opens its screen on the main looper. */
    private fun awaitStartedActivity(activity: Activity): Intent {
        val deadline = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            // nextStartedActivity takes the first recorded start out of the queue, so a test
            // calling this twice gets two different intents.
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("No activity started")
    }
}
