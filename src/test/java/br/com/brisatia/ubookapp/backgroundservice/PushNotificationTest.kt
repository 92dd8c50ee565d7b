/*
 * Follows one new push token from the messaging service to the server. The service, built by
 * Robolectric, receives the token, and the push job it enqueues is released through the
 * WorkManager test driver. The token is then read back from the server's push-token endpoint using
 * the customer's bearer token.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import br.com.brisatia.ubookapp.ui.Screens
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.CustomerSystemService
import com.fasterxml.jackson.databind.ObjectMapper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.BackendServer
import java.net.URL

/** A push token that the platform hands the app's push service is registered with the backend by the push job. */
@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {

    private lateinit var server: BackendServer

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun aNewTokenReachesTheServerThroughThePushJob() {
        // Screens.start also installs the test WorkManager in which the job is looked up below.
        server = Screens.start()
        val context = ApplicationProvider.getApplicationContext<Context>()
        assertTrue(CustomerSystemService.login("ana@exemplo.test", "senha123", "android").response.success)

        Robolectric.buildService(PushNotificationMessagingService::class.java).create().get().onNewToken("token-do-aparelho")
        // The job is found by its tag, the service class's name; single() requires onNewToken to
        // have queued exactly one.
        val work = WorkManager.getInstance(context).getWorkInfosByTag(PushNotificationBackgroundService::class.java.name).get().single()
        // Releasing the constraints is enough for the job to run, on this thread, under the
        // synchronous executor that Screens.start installed.
        WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(work.id)

        // Reads the stored token back over HTTP, so the check goes through the server and not
        // through app state.
        val request = URL(server.baseUrl() + "/v1/push-token").openConnection()
        request.setRequestProperty("Authorization", "Bearer " + CustomerHelper.getToken())
        assertEquals("token-do-aparelho", ObjectMapper().readTree(request.getInputStream())["pushToken"].asText())
    }
}
