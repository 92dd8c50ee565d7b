/*
 * Exercises the radio screens with Robolectric and a BackendServer that Screens.start starts and
 * Screens.stop stops for each test. Each test logs in, gets a MainNavigationActivity and lets
 * AppUtil start the next screen. That screen is rebuilt from the shadow's nextStartedActivity.
 * await polls until an adapter has data, and laidOut gives a RecyclerView whose view holders can
 * be tapped. Outcomes are read from the started intents and from Application.instance.playerData.
 */
package br.com.brisatia.ubookapp.ui.radio

import android.app.Activity
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.ui.Screens
import br.com.brisatia.ubookapp.ui.Screens.await
import br.com.brisatia.ubookapp.ui.Screens.laidOut
import br.com.brisatia.ubookapp.ui.activity.MainNavigationActivity
import br.com.brisatia.ubookapp.ui.activity.PlayerActivity
import br.com.brisatia.ubookapp.ui.radio.categorylist.activity.RadioCategoryListActivity
import br.com.brisatia.ubookapp.ui.radio.details.activity.RadioCategoryDetailsActivity
import br.com.brisatia.ubookapp.ui.radio.details.views.RadioCategoryDetailsFragment
import br.com.brisatia.ubookapp.utils.AppUtil
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.RadioSystemService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.BackendServer

/** The radio screens (categories, a category's channels) against the backend stand-in's radio, and the player they start. */
@RunWith(RobolectricTestRunner::class)
class RadioScreensTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = Screens.start()
    }

    @After
    fun tearDown() {
        Screens.stop(server)
    }

    @Test
    fun openingARadioCategoryShowsItsChannels() {
        val main = login("ana@exemplo.test")
        AppUtil.goToRadioCategoryList(main)
        // The category list is built from the intent the app started, as the system would build
        // it.
        val categories = Robolectric.buildActivity(RadioCategoryListActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val list = categories.findViewById<RecyclerView>(R.id.rvCategories)
        // The adapter is only set once the categories arrive; tapping before that would find no
        // view holder.
        await { list.adapter != null }
        // Position 0 is the first category; its holder exists only after laidOut, otherwise
        // findViewHolderForAdapterPosition returns null and the !! fails.
        laidOut(list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val details = Robolectric.buildActivity(RadioCategoryDetailsActivity::class.java, shadowOf(categories).nextStartedActivity).setup().get()
        val fragment = details.currentFragment as RadioCategoryDetailsFragment
        // Waits until at least one channel is bound before the toolbar and titles are read.
        await { fragment.adapter!!.itemCount > 0 }
        assertEquals("Rádios Brisatia", fragment.toolbar!!.title)
        // Order matters: the list must equal the channel titles in adapter order.
        assertEquals(listOf("Brisatia FM Música", "Brisatia Conversa"), fragment.adapter!!.list.map { it.title })
    }

    @Test
    fun tappingAChannelStartsTheRadioInThePlayer() {
        val details = openCategory(login("ana@exemplo.test"))
        // Position 1 is the second channel in the grid.
        details.second.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Idling runs the click's main-looper work, including the activity start.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(PlayerActivity::class.java.name, shadowOf(details.first).nextStartedActivity.component?.className)
        val playerData = Application.instance.playerData
        assertTrue(playerData.isRadio)
        // The second channel's id as the player now holds it.
        assertEquals(2L, playerData.getRadioChannelId())
    }

    @Test
    fun aCustomerWithoutSubscriptionCannotStartAChannelButTheFirst() {
        val details = openCategory(login("bruno@exemplo.test"))
        details.second.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // For the account without a subscription, tapping the second channel starts nothing and
        // leaves the player without a radio channel id.
        assertNull(shadowOf(details.first).nextStartedActivity)
        assertNull(Application.instance.playerData.getRadioChannelId())
    }

    private fun login(email: String): Activity {
        assertTrue(CustomerSystemService.login(email, "senha123", "android").response.success)
        // setup brings the main activity to resumed, since it is the screen AppUtil starts from.
        return Robolectric.buildActivity(MainNavigationActivity::class.java).setup().get()
    }

    /** Opens radio category 1 (as an app link does) and returns its screen with the channel grid, loaded and laid out. */
    private fun openCategory(main: Activity): Pair<Activity, RecyclerView> {
        // Category 1 is fetched with the logged-in customer's token and handed to AppUtil as the
        // screen to open.
        AppUtil.goToRadioCategoryDetails(main, RadioSystemService.getCategory(1, CustomerHelper.getToken()).category)
        val details = Robolectric.buildActivity(RadioCategoryDetailsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val fragment = details.currentFragment as RadioCategoryDetailsFragment
        // Waits for exactly two channels, because the tests index positions 0 and 1.
        await { fragment.adapter!!.itemCount == 2 }
        return Pair(details, laidOut(details.findViewById(R.id.rvChannels)))
    }
}
