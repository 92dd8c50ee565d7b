package br.com.brisatia.ubookapp.ui.account

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import br.com.brisatia.ubookapp.enums.ItemNavigationEnum
import br.com.brisatia.ubookapp.ui.activity.MainNavigationActivity
import br.com.brisatia.ubookapp.ui.start.login.views.activity.StartLoginActivity
import com.brisatia.core.Backend
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.CustomerSystemService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.BackendServer

/** The Conta tab of the main navigation, for the seed customer Ana, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        // Firebase Sessions fails to reach its service under Robolectric; Crashlytics' handler would end the JVM
        Thread.setDefaultUncaughtExceptionHandler { thread, error -> System.err.println("uncaught in ${thread.name}: $error") }
        WorkManagerTestInitHelper.initializeTestWorkManager(
            ApplicationProvider.getApplicationContext(),
            Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        server = Backend.start()
        assertTrue(CustomerSystemService.login("ana@exemplo.test", "senha123", "android").response.success)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun theAccountTabShowsTheCustomersData() {
        openAccountTab()
        compose.onNodeWithText("Ana").assertExists()
        compose.onNodeWithText("ana@exemplo.test").assertExists()
        compose.onNodeWithText("Assinatura: Plano Mensal ativo até", substring = true).assertExists()
    }

    @Test
    fun logoutReturnsToTheLogin() {
        val activity = openAccountTab()
        compose.onNodeWithText("Sair").performScrollTo().performClick()

        // The session ends on the IO thread, then the login opens on the main looper
        val deadline = System.currentTimeMillis() + 10000
        var next = shadowOf(activity).nextStartedActivity
        while (next == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
            next = shadowOf(activity).nextStartedActivity
        }
        assertEquals(StartLoginActivity::class.java.name, next?.component?.className)
        assertTrue(activity.isFinishing)
        assertFalse(CustomerHelper.isLogged())
    }

    /** Opens the main navigation on the Conta tab and waits for the customer read from the server. */
    private fun openAccountTab(): MainNavigationActivity {
        lateinit var activity: MainNavigationActivity
        ActivityScenario.launch(MainNavigationActivity::class.java).onActivity {
            it.bottomNavigation.selectedItemId = ItemNavigationEnum.ACCOUNT.ordinal
            activity = it
        }
        compose.waitUntil(10000) { compose.onAllNodesWithText("ana@exemplo.test").fetchSemanticsNodes().isNotEmpty() }
        return activity
    }
}
