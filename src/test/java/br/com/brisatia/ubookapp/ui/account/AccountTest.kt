/*
 * Each test logs a customer in directly through CustomerSystemService, so no login screen is
 * involved, then opens a screen and checks what it shows or does against the server started in
 * setUp. Activities are launched by the tests themselves: the main navigation through
 * ActivityScenario, the voucher and settings screens through Robolectric's builders. Work on IO
 * threads is awaited by draining the main looper. The purchases test calls the background
 * service's work method itself instead of going through the job scheduler.
 */
package br.com.brisatia.ubookapp.ui.account

import android.app.job.JobScheduler
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.test.core.app.ActivityScenario
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.BaseBackgroundService
import br.com.brisatia.ubookapp.backgroundservice.ProcessIABPurchasesBackgroundService
import br.com.brisatia.ubookapp.enums.JobEnum
import br.com.brisatia.ubookapp.enums.ItemNavigationEnum
import br.com.brisatia.ubookapp.ui.Screens
import br.com.brisatia.ubookapp.ui.activity.MainNavigationActivity
import br.com.brisatia.ubookapp.ui.activity.SettingsActivity
import br.com.brisatia.ubookapp.ui.activity.VoucherActivity
import br.com.brisatia.ubookapp.ui.fragment.SettingsFragment
import br.com.brisatia.ubookapp.ui.start.login.views.activity.StartLoginActivity
import br.com.brisatia.ubookapp.web.WebAppInterface
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.CustomerSystemService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.BackendServer
import kotlin.concurrent.thread

/** The Conta tab of the main navigation and the screens it leads to, for the seed customers, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = Screens.start()
    }

    /**
     * The customers used here all share one password; a failed login fails the test at once.
     */
    private fun logIn(email: String) = assertTrue(CustomerSystemService.login(email, "senha123", "android").response.success)

    @After
    fun tearDown() {
        // Only stops the server; unlike Screens.stop, it does not terminate anything still
        // playing.
        server.stop()
    }

    /**
     * Name, email and subscription text appear only after the customer is read from the server,
     * which openAccountTab waits for.
     */
    @Test
    fun theAccountTabShowsTheCustomersData() {
        logIn("ana@exemplo.test")
        openAccountTab("ana@exemplo.test")
        compose.onNodeWithText("Ana").assertExists()
        compose.onNodeWithText("ana@exemplo.test").assertExists()
        // Matched as a substring, so whatever follows "até" is not checked.
        compose.onNodeWithText("Assinatura: Plano Mensal ativo até", substring = true).assertExists()
    }

    @Test
    fun logoutReturnsToTheLogin() {
        logIn("ana@exemplo.test")
        val activity = openAccountTab("ana@exemplo.test")
        // performScrollTo brings Sair into view before the click.
        compose.onNodeWithText("Sair").performScrollTo().performClick()

        // The session ends on the IO thread, then the login opens on the main looper
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so the lambda saves it in next the
        // first time it appears, and the checks below use that saved intent.
        await { next = shadowOf(activity).nextStartedActivity; next != null }
        assertEquals(StartLoginActivity::class.java.name, next?.component?.className)
        assertTrue(activity.isFinishing)
        assertFalse(CustomerHelper.isLogged())
    }

    /**
     * Redeems the same code twice: the first attempt succeeds and activates a subscription, and
     * the second is refused by the server with its reason shown.
     */
    @Test
    fun aVoucherIsRedeemedOnce() {
        logIn("bruno@exemplo.test")
        val activity = Robolectric.buildActivity(VoucherActivity::class.java).setup().get()
        // Ticks the acceptance box before either redeem.
        activity.findViewById<CheckBox>(R.id.checkBoxAcceptVoucher).performClick()

        val (title, caption) = redeem(activity, "VALE30")
        assertEquals(activity.getString(R.string.voucher_success_title), title)
        // The caption doubles as the assertion message, so a mismatch shows what was actually
        // displayed.
        assertTrue(caption, caption.startsWith("Assinatura: Vale 30 dias ativo até"))
        assertTrue(CustomerHelper.subscriptionActive())
        // The same code a second time: the server refuses it, and its reason is shown
        val (errorTitle, message) = redeem(activity, "VALE30")
        assertEquals(activity.getString(R.string.dialog_title), errorTitle)
        assertEquals("Voucher inválido ou já utilizado.", message)
    }

    @Test
    fun theSubscribeButtonOpensThePricingPage() {
        logIn("bruno@exemplo.test")
        openAccountTab("bruno@exemplo.test")
        compose.onNodeWithText("Assinar").performClick()

        // The pricing page is posted with the customer's token in the popup's web view, with the
        // page's bridge to the app (Robolectric's web view does not record posted addresses)
        val popup = ShadowDialog.getLatestDialog()
        assertTrue(popup.isShowing)
        val webView = popup.findViewById<WebView>(R.id.webView)
        // The popup is taken to be the latest dialog, and the check relies on the interface's
        // registered name, AndroidApp, and on its type.
        assertTrue(shadowOf(webView).getJavascriptInterface("AndroidApp") is WebAppInterface)
    }

    @Test
    fun theSettingsKeepTheWifiOnlyDownloadChoice() {
        logIn("ana@exemplo.test")
        val activity = openAccountTab("ana@exemplo.test")
        compose.onNodeWithContentDescription(activity.getString(R.string.accessibility_toolbar_account_settings_button)).performClick()
        // The toolbar button starts SettingsActivity, and its intent is passed to the real
        // activity so that any extras reach it.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, intent.component?.className)

        val settings = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        // The cast fails the test if fragment_placeholder holds any other fragment.
        val fragment = settings.supportFragmentManager.findFragmentById(R.id.fragment_placeholder) as SettingsFragment
        // Read before the click, so the test works whichever way the stored choice starts.
        val before = SharedDataHelper.getDownloadOnlyOnWifi()
        fragment.findPreference<CheckBoxPreference>("prefChoiceOfDownloadNetwork")!!.performClick()
        assertEquals(!before, SharedDataHelper.getDownloadOnlyOnWifi())
        // The click must update both the stored preference and the in-memory flag in AppData.
        assertEquals(!before, Application.instance.appData.isCurrentNetworkChoiceAsWifi)
    }

    @Test
    fun retrievingTheStorePurchasesEndsWithoutAStoreSubscription() {
        logIn("bruno@exemplo.test")
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val fragment = settings.supportFragmentManager.findFragmentById(R.id.fragment_placeholder) as SettingsFragment
        fragment.findPreference<Preference>("retrieveGooglePurchases")!!.performClick()
        // The progress dialog shows at once and closes only when the finished event arrives, so
        // its closing marks the end of the run.
        val progress = ShadowDialog.getLatestDialog()
        assertTrue(progress.isShowing)

        // The work is queued on the purchases service's job; the system runs it with the request's
        // tag, here the test does. No store answers: the run ends and posts the finished event
        val job = shadowOf(settings.getSystemService(JobScheduler::class.java)).getPendingJob(JobEnum.PROCESS_IAB_BACKGROUND_SERVICE.id)
        // The pending job is looked up by the id its enum entry gives, and its service must be the
        // purchases service.
        assertEquals(ProcessIABPurchasesBackgroundService::class.java.name, job.service.className)
        // Reads the fragment's private tag by reflection, so the service's finished event carries
        // the tag the fragment listens for.
        val tag = SettingsFragment::class.java.getDeclaredField("processIABPurchasesFinishedTag").apply { isAccessible = true }.get(fragment)
        val service = Robolectric.buildService(ProcessIABPurchasesBackgroundService::class.java).create().get()
        val work = Intent().putExtra("tag", tag as String).putExtra("restorePurchaseMode", true)
        // onHandleWork runs on its own thread, which leaves the main looper free for the await
        // below to drain; reflection reaches the method because it cannot be called directly from
        // here.
        thread { BaseBackgroundService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }.invoke(service, work) }
        await { !progress.isShowing }
        // With no store subscription found, neither the local flag nor the server's customer
        // record shows a subscription.
        assertFalse(CustomerHelper.hasSubscription())
        assertFalse(CustomerSystemService.getData(CustomerHelper.getToken()).customer.hasSubscription)
    }

    /** Types a code on the voucher screen and confirms; the title and message of the dialog that ends it. */
    private fun redeem(activity: VoucherActivity, code: String): Pair<String, String> {
        activity.findViewById<EditText>(R.id.voucherField).setText(code)
        activity.findViewById<Button>(R.id.btConfirm).performClick()
        // Both texts come from the same dialog, each read after waiting for it to show.
        val texts = Screens.dialogText(R.id.dialog_title) to Screens.dialogText(R.id.dialog_message)
        // Dismissed so that the next messageDialog wait cannot accept this dialog again.
        Screens.messageDialog().dismiss()
        return texts
    }

    /** Runs the main looper until the condition holds (work on the IO thread posts back to it). */
    private fun await(condition: () -> Boolean) {
        // Same 10-second loop as Screens.await, but the condition runs once per round and its last
        // result is asserted. That way a condition with side effects, such as the one consuming
        // nextStartedActivity, is never called again after it succeeds.
        val deadline = System.currentTimeMillis() + 10000
        var met = condition()
        while (!met && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
            met = condition()
        }
        assertTrue(met)
    }

    /** Opens the main navigation on the Conta tab and waits for the customer read from the server. */
    private fun openAccountTab(email: String): MainNavigationActivity {
        // lateinit because the activity is only assigned inside onActivity's callback.
        lateinit var activity: MainNavigationActivity
        ActivityScenario.launch(MainNavigationActivity::class.java).onActivity {
            // Item ids here are ordinals of ItemNavigationEnum, so ACCOUNT's ordinal selects the
            // tab.
            it.bottomNavigation.selectedItemId = ItemNavigationEnum.ACCOUNT.ordinal
            activity = it
        }
        // Any node showing the email counts; if it never appears, waitUntil fails after 10
        // seconds.
        compose.waitUntil(10000) { compose.onAllNodesWithText(email).fetchSemanticsNodes().isNotEmpty() }
        return activity
    }
}
