package br.com.brisatia.ubookapp.ui.kids

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.Screens
import br.com.brisatia.ubookapp.ui.activity.MainNavigationActivity
import br.com.brisatia.ubookapp.ui.kids.activity.KidsActivity
import br.com.brisatia.ubookapp.ui.kids.fragment.KidsDialogFragment
import br.com.brisatia.ubookapp.ui.kids.fragment.KidsFeaturedFragmentForTabAudiobooks
import br.com.brisatia.ubookapp.ui.kids.fragment.KidsMainFeaturedFragment
import br.com.brisatia.ubookapp.ui.start.StartActivity
import br.com.brisatia.ubookapp.utils.AppUtil
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.CustomerSystemService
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
import org.robolectric.android.controller.ActivityController
import stubserver.BackendServer

/** The kids home: opened by AppUtil.goToKidsActivity, left only through the parental gate. */
@RunWith(RobolectricTestRunner::class)
class KidsTest {

    private lateinit var server: BackendServer
    // Destroyed after each test, so that no screen stays on the event bus for the next tests
    private val opened = ArrayList<ActivityController<*>>()

    @Before
    fun setUp() {
        server = Screens.start()
        assertTrue(CustomerSystemService.login("ana@exemplo.test", "senha123", "android").response.success)
    }

    @After
    fun tearDown() {
        opened.forEach { it.pause().stop().destroy() }
        server.stop()
    }

    /** goToKidsActivity from the main navigation, then the kids home as it starts. */
    private fun openKids(): KidsActivity {
        val main = Robolectric.buildActivity(MainNavigationActivity::class.java).setup().also { opened.add(it) }.get()
        AppUtil.goToKidsActivity(main)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(KidsActivity::class.java.name, intent.component?.className)
        val kids = Robolectric.buildActivity(KidsActivity::class.java, intent).setup().also { opened.add(it) }.get()
        shadowOf(Looper.getMainLooper()).idle()
        return kids
    }

    @Test
    fun goToKidsActivityShowsTheKidsProducts() {
        val kids = openKids()
        val home = kids.supportFragmentManager.primaryNavigationFragment as KidsMainFeaturedFragment
        val tab = home.childFragmentManager.fragments.filterIsInstance<KidsFeaturedFragmentForTabAudiobooks>().single()

        // The page loads on the IO thread, then the list is filled on the main looper
        val deadline = System.currentTimeMillis() + 10000
        while (tab.remoteDataLoadState != LoadStateEnum.LOADED && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val list = tab.list!!
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        // The kids page's section with the stand-in's children's audiobook, and no adult title
        assertTrue(shows(list, "Para ouvir"))
        assertTrue(shows(list, "Contos do Vale Encantado"))
        assertFalse(shows(list, "O Farol de Areia Branca"))
        assertTrue(SharedDataHelper.getStartOnKidsMode())
    }

    @Test
    fun leavingAsksTheParentalGateAndAWrongAnswerKeepsTheCustomerIn() {
        val kids = openKids()
        val (gate, asked) = openGate(kids)
        val pad = gate.requireView()

        // A digit that was not asked: the attempt is discarded, the customer stays
        tap(pad, (1..9).map { it.toString() }.first { it !in asked })
        assertFalse(kids.isFinishing)
        assertTrue(gate.dialog!!.isShowing)

        // The three asked digits in order: kids mode ends and the main navigation opens
        asked.forEach { tap(pad, it) }
        assertTrue(kids.isFinishing)
        assertEquals(MainNavigationActivity::class.java.name, shadowOf(kids).nextStartedActivity.component?.className)
        assertFalse(SharedDataHelper.getStartOnKidsMode())
    }

    @Test
    fun aRepeatedDigitDiscardsTheAttemptAndTheAskedDigitsThenLetTheCustomerOut() {
        val kids = openKids()
        val (gate, asked) = openGate(kids)
        val pad = gate.requireView()

        // Three taps of asked digits, one of them twice: a wrong answer, the pad starts over
        listOf(asked[0], asked[0], asked[1]).forEach { tap(pad, it) }
        assertFalse(kids.isFinishing)

        asked.forEach { tap(pad, it) }
        assertTrue(kids.isFinishing)
    }

    @Test
    fun theParentalGateStillLetsTheCustomerOutAfterARotation() {
        openGate(openKids())
        val kids = opened.last().recreate().get() as KidsActivity
        shadowOf(Looper.getMainLooper()).idle()
        val (gate, asked) = gate(kids)
        asked.forEach { tap(gate.requireView(), it) }
        assertTrue(kids.isFinishing)
    }

    @Test
    fun kidsModeHoldsWhenTheAppStartsAgain() {
        SharedDataHelper.setStartOnKidsMode(true)
        val launcher = Robolectric.buildActivity(StartActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        assertEquals(KidsActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component?.className)
    }

    /** Leaving through the exit button: the parental gate, and the digits it asks for, in order. */
    private fun openGate(kids: KidsActivity): Pair<KidsDialogFragment, List<String>> {
        kids.findViewById<View>(R.id.btExitKids).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return gate(kids)
    }

    /** The parental gate on screen and the digits it asks for, in order. */
    private fun gate(kids: KidsActivity): Pair<KidsDialogFragment, List<String>> {
        val home = kids.supportFragmentManager.primaryNavigationFragment as KidsMainFeaturedFragment
        val gate = home.childFragmentManager.findFragmentByTag("dialog") as KidsDialogFragment
        val words = listOf("um", "dois", "três", "quatro", "cinco", "seis", "sete", "oito", "nove")
        return gate to listOf(R.id.tvRandomNumber1, R.id.tvRandomNumber2, R.id.tvRandomNumber3)
            .map { (words.indexOf(gate.requireView().findViewById<TextView>(it).text.toString()) + 1).toString() }
    }

    /** Taps the pad's button showing [digit]. */
    private fun tap(view: View, digit: String) {
        val buttons = ArrayList<View>()
        view.findViewsWithText(buttons, digit, View.FIND_VIEWS_WITH_TEXT)
        buttons.first { it is TextView && it.text.toString() == digit }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Whether a view of the tree shows [text] or has it in its description. */
    private fun shows(view: View, text: String): Boolean {
        val found = ArrayList<View>()
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT or View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        return found.isNotEmpty()
    }
}
