/*
 * Checks the NPS prompt from end to end. With the event's expiry forced to zero, opening the main
 * navigation shows the prompt, a rating is picked and sent through its Compose UI, and the events
 * the server recorded are then read back over HTTP. The empty Compose rule lets the test build
 * MainNavigationActivity itself with Robolectric while still finding nodes in the prompt's
 * composition.
 */
package br.com.brisatia.ubookapp.ui.nps

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import br.com.brisatia.ubookapp.ui.Screens
import br.com.brisatia.ubookapp.ui.activity.MainNavigationActivity
import br.com.brisatia.ubookapp.ui.nps.viewmodels.NetPromotingScoreViewModel
import br.com.brisatia.ubookapp.ui.nps.views.NetPromotingScoreDialogFragment
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.CustomerSystemService
import com.fasterxml.jackson.databind.ObjectMapper
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.BackendServer
import java.net.URL

/** The NPS prompt over the main navigation, when the core's "nps" event is due, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class NetPromotingScoreTest {

    /**
     * An empty compose rule launches no activity of its own; it finds nodes in whatever
     * composition the test's activity shows.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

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
    fun aRatingSentReachesTheServerAsARateNpsEventAndThePromptIsNotDueAgain() {
        // The prompt's time has come
        SharedDataHelper.setEventExpireSecondsByName(NetPromotingScoreViewModel.EVENT_NAME, 0)
        val activity = Robolectric.buildActivity(MainNavigationActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The prompt is looked up by its "nps" tag once the looper has run the activity's start-up
        // work.
        val prompt = activity.supportFragmentManager.findFragmentByTag("nps") as NetPromotingScoreDialogFragment

        compose.onNodeWithText("9").performClick()
        compose.onNodeWithText("Enviar").performClick()
        // The prompt leaves the fragment manager once sending is done, so waiting on isAdded
        // orders the checks after the send.
        Screens.await { !prompt.isAdded }

        // The server's recorded events are fetched with the same bearer token, which proves that
        // the rating left the app and was not only stored locally.
        val request = URL(server.baseUrl() + "/v1/events").openConnection()
        request.setRequestProperty("Authorization", "Bearer " + CustomerHelper.getToken())
        val events = ObjectMapper().readTree(request.getInputStream())["events"]
        assertTrue(events.any { it["name"].asText() == "rate-nps" && it["data"]["rating"].asText() == "9" })
        // Once a rating is sent, the prompt must not be due again.
        assertFalse(NetPromotingScoreViewModel.isDue())
    }
}
