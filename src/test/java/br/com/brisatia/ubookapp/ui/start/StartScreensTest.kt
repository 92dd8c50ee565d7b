/*
 * Tests the app's entry points under Robolectric, with a BackendServer for each test and the
 * customer logged out in setUp. Login, sign-up and SMS login are driven through their fragments'
 * view models rather than through the views. awaitEnd waits while a screen's StateFlow reports
 * LOAD_START, then idles the main looper so the fragment reacts. Links reach StartActivity as
 * ACTION_VIEW intents; the intent it starts is used to build MainNavigationActivity, and the tests
 * check what that activity starts or which tab it selects. Dialog messages are read through
 * Screens.dialogText.
 */
package br.com.brisatia.ubookapp.ui.start

import android.content.Intent
import android.net.Uri
import android.os.Looper
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ItemNavigationEnum
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.ui.Screens
import br.com.brisatia.ubookapp.ui.activity.MainNavigationActivity
import br.com.brisatia.ubookapp.ui.kids.activity.KidsActivity
import br.com.brisatia.ubookapp.ui.radio.details.activity.RadioCategoryDetailsActivity
import br.com.brisatia.ubookapp.ui.radio.details.views.RadioCategoryDetailsFragment
import br.com.brisatia.ubookapp.ui.start.login.views.StartLoginFragment
import br.com.brisatia.ubookapp.ui.start.login.views.activity.StartLoginActivity
import br.com.brisatia.ubookapp.ui.start.loginmobile.views.StartLoginMobileFragment
import br.com.brisatia.ubookapp.ui.start.loginmobile.views.activity.StartLoginMobileActivity
import br.com.brisatia.ubookapp.ui.start.signup.views.StartSignUpFragment
import br.com.brisatia.ubookapp.ui.start.signup.views.activity.StartSignUpActivity
import com.brisatia.systemservice.CustomerSystemService
import kotlinx.coroutines.flow.StateFlow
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
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.BackendServer

/** The start of the app: launcher and its app links (the site's and the app's scheme), login, sign-up and SMS login, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class StartScreensTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = Screens.start()
        // A guest: no customer left from another test
        CustomerSystemService.logout("")
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun aGuestStartingTheAppLandsOnTheLogin() {
        val launcher = Robolectric.buildActivity(StartActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        // The launcher finishes itself after handing off to the login screen.
        assertTrue(launcher.isFinishing)
        assertEquals(StartLoginActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component?.className)
    }

    @Test
    fun aWrongPasswordShowsTheServersMessageAndStaysOnTheLogin() {
        val activity = Robolectric.buildActivity(StartLoginActivity::class.java).setup().get()
        val fragment = activity.fragment!!
        fragment.viewModel.loginUsernameUpdate("ana@exemplo.test")
        fragment.viewModel.loginPasswordUpdate("errada")
        fragment.viewModel.login()
        // Without awaitEnd the failure would not yet have reached the screen.
        awaitEnd(fragment.viewModel.loginData)

        // The app's own dialog (CustomDialog.ErrorDialog), not the platform's AlertDialog
        assertEquals(activity.getString(R.string.login_fail), Screens.dialogText(R.id.dialog_message))
        // No platform alert dialog was shown at all.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
        assertFalse(activity.isFinishing)
        // Nothing was started, so the user stays on the login screen.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun theRightPasswordOpensTheMainNavigation() {
        val activity = Robolectric.buildActivity(StartLoginActivity::class.java).setup().get()
        login(activity.fragment!!, "ana@exemplo.test", "senha123")
        assertEquals(MainNavigationActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // A successful login also finishes the login screen.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun signUpCreatesACustomerThatCanThenLogIn() {
        val activity = Robolectric.buildActivity(StartSignUpActivity::class.java).setup().get()
        val fragment = activity.currentFragment as StartSignUpFragment
        with(fragment.viewModel) {
            signUpNicknameUpdate("Davi")
            signUpUsernameUpdate("davi@exemplo.test")
            signUpPasswordUpdate("segredo1")
            signUpPasswordConfirmUpdate("segredo1")
            // Acceptance is toggled once from the view model's initial state before sign-up is
            // requested.
            toggleAcceptance()
            signUp()
        }
        awaitEnd(fragment.viewModel.signUpData)
        assertEquals(ViewModelDataStatusEnum.LOAD_SUCCESS, fragment.viewModel.signUpData.value?.status)

        // Logging out first means the session that follows comes only from the new credentials.
        CustomerSystemService.logout("")
        val login = Robolectric.buildActivity(StartLoginActivity::class.java).setup().get()
        login(login.fragment!!, "davi@exemplo.test", "segredo1")
        assertEquals(MainNavigationActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
    }

    @Test
    fun theSmsLoginRefusesAWrongCode() {
        val activity = Robolectric.buildActivity(StartLoginMobileActivity::class.java).setup().get()
        val viewModel = (activity.currentFragment as StartLoginMobileFragment).viewModel
        // The area code and number are set directly on the view model's flows.
        viewModel.loginPhoneDDD.value = "11"
        viewModel.loginPhoneNumber.value = "990000001"
        viewModel.loginWithSmsStart()
        awaitEnd(viewModel.loginData)
        // isStep1 turning false means the first step passed and the screen now asks for the code.
        assertFalse(viewModel.isStep1.value)

        // A code containing a letter, which the test expects to be refused.
        viewModel.activationCode.value = "000000x"
        viewModel.loginWithSmsValidate()
        awaitEnd(viewModel.loginData)
        assertEquals(ViewModelDataStatusEnum.LOAD_ERROR, viewModel.loginData.value?.status)
        assertEquals(activity.getString(R.string.auth_fail), Screens.dialogText(R.id.dialog_message))
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aGuestsSignUpLinkOpensTheSignUpOverTheLogin() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.brisatia.com/cadastro"))
        val launcher = Robolectric.buildActivity(StartActivity::class.java, link).setup().get()
        // Two intents are popped in start order; comparing them as a set ignores which came first,
        // and if fewer than two were started the missing class name is null and the check fails.
        val started = listOf(shadowOf(launcher).nextStartedActivity, shadowOf(launcher).nextStartedActivity).map { it.component?.className }
        assertEquals(setOf(StartLoginActivity::class.java.name, StartSignUpActivity::class.java.name), started.toSet())
    }

    @Test
    fun aCustomersShelfLinkOpensMinhaLista() {
        assertTrue(CustomerSystemService.login("ana@exemplo.test", "senha123", "android").response.success)
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.brisatia.com/minhaConta/favoritos"))
        val next = shadowOf(Robolectric.buildActivity(StartActivity::class.java, link).setup().get()).nextStartedActivity
        // With a customer logged in, the launcher hands the link to the main navigation.
        assertEquals(MainNavigationActivity::class.java.name, next.component?.className)

        val main = Robolectric.buildActivity(MainNavigationActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The main navigation picks the tab from the link in the intent it was built with.
        assertEquals(ItemNavigationEnum.MY_PRODUCTS.ordinal, main.bottomNavigation.selectedItemId)
    }

    @Test
    fun aCustomersKidsLinkOfTheAppsSchemeOpensTheKidsHome() {
        val main = openLinkAsAna("brisatia-news://goto/kids")
        // The app's own scheme, with authority goto and path kids, makes the main navigation start
        // the kids screen.
        assertEquals(KidsActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun aRadioLinkOpensThatCategorysChannels() {
        val main = openLinkAsAna("brisatia-news://radio/1")
        // The category screen starts asynchronously, so the test waits without consuming the
        // intent.
        Screens.await { shadowOf(main).peekNextStartedActivity() != null }
        val details = Robolectric.buildActivity(RadioCategoryDetailsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // The fragment's analytics screen name is the category title.
        assertEquals("Rádios Brisatia", (details.supportFragmentManager.fragments.single() as RadioCategoryDetailsFragment).getScreenNameForAnalytics())
    }

    @Test
    fun aLinkOfAnUnknownAuthorityLeavesTheMainNavigationAsItWas() {
        val main = openLinkAsAna("brisatia-news://nowhere/1")
        assertEquals(null, shadowOf(main).nextStartedActivity)
        // NEWS is the tab selected when no link applies.
        assertEquals(ItemNavigationEnum.NEWS.ordinal, main.bottomNavigation.selectedItemId)
    }

    @Test
    fun aTabLinkOpenedWhileTheAppRunsShowsTheTabOnTheMainNavigationOnTop() {
        assertTrue(CustomerSystemService.login("ana@exemplo.test", "senha123", "android").response.success)
        // The main navigation already on the screen stays registered until the new one shows
        Robolectric.buildActivity(MainNavigationActivity::class.java).setup()
        val main = openLinkAsAna("brisatia-news://goto/my-products")
        assertEquals(ItemNavigationEnum.MY_PRODUCTS.ordinal, main.bottomNavigation.selectedItemId)
    }

    /** ana opens the link: the launcher hands it on, and the main navigation it starts takes it. */
    private fun openLinkAsAna(link: String): MainNavigationActivity {
        // Logs in every time, so callers need not; in the tab-link test this repeats the earlier
        // login.
        assertTrue(CustomerSystemService.login("ana@exemplo.test", "senha123", "android").response.success)
        val launcher = Robolectric.buildActivity(StartActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
        val main = Robolectric.buildActivity(MainNavigationActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        // Idling lets the main navigation handle the link before the tests read it.
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    private fun login(fragment: StartLoginFragment, email: String, password: String) {
        fragment.viewModel.loginUsernameUpdate(email)
        fragment.viewModel.loginPasswordUpdate(password)
        fragment.viewModel.login()
        awaitEnd(fragment.viewModel.loginData)
        // Asserting success makes a failed login surface here.
        assertEquals(ViewModelDataStatusEnum.LOAD_SUCCESS, fragment.viewModel.loginData.value?.status)
    }

    /** Waits for the request on the IO thread, then lets the screen handle its result on the main looper. */
    private fun awaitEnd(data: StateFlow<StartScreenData?>) {
        val deadline = System.currentTimeMillis() + 10000
        // Polls every 10 ms for up to 10 s while the status is LOAD_START; a null value or any
        // other status ends the wait at once, and a timeout is not asserted here, so the caller's
        // status check reports it.
        while (data.value?.status == ViewModelDataStatusEnum.LOAD_START && System.currentTimeMillis() < deadline) Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
