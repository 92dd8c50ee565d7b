/*
 * Drives the digital licence screens under Robolectric, after setUp has logged a customer into a
 * freshly started BackendServer. The exchange test first checks that product 301 is not
 * accessible. It then opens the exchange screen through open, picks the first listed licence and
 * checks that both the in-memory customer and the server's licence list now hold 103 and 301, with
 * 301 opening in ReaderActivity. The open and titles helpers turn an app call into a built
 * activity and read row titles from content descriptions.
 */
package br.com.brisatia.ubookapp.ui.digitallicense

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.Screens
import br.com.brisatia.ubookapp.ui.activity.ReaderActivity
import br.com.brisatia.ubookapp.ui.Screens.await
import br.com.brisatia.ubookapp.utils.AppUtil
import com.brisatia.core.ApplicationCore
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.ProductSystemService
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
import stubserver.BackendServer

/** The customer's digital licences (bruno's bundle holds 104, expiring first, and 103) and their exchange, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class DigitalLicenseTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = Screens.start()
        // Every test depends on this login, because its token is what CustomerHelper.getToken
        // hands to the product and licence calls.
        assertTrue(CustomerSystemService.login("bruno@exemplo.test", "senha123", "android").response.success)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun theExchangeGivesTheChosenLicenceToTheProduct() {
        val wanted = ProductSystemService.get(301, false, CustomerHelper.getToken()).product
        // This precondition gives the test meaning: had the customer already been able to read
        // 301, a passing exchange would prove nothing.
        assertFalse(CustomerSystemService.canAccessProduct(wanted).canAccess)
        val activity = open { AppUtil.processDigitalLicenseExchangeAction(it, wanted) }
        val list = activity.findViewById<RecyclerView>(R.id.rvProducts)
        // Rows bind only after the screen's data arrives, so the test waits for both licence rows
        // before reading their titles.
        await { list.childCount == 2 }
        assertEquals(listOf("Contos do Vale Encantado", "A Cozinha da Vó Tereza"), titles(list))

        // Row 0 is the licence that is listed first (104), and clicking its card selects it as the
        // one btExchange then trades for product 301.
        list.getChildAt(0).findViewById<View>(R.id.cvProduct).performClick()
        activity.findViewById<View>(R.id.btExchange).performClick()
        await { activity.isFinishing }
        // The result is checked twice: once on ApplicationCore's cached customer and once as
        // freshly fetched from the server. The exchange must update both, with 104 gone and 301
        // beside 103.
        assertEquals(setOf(103L, 301L), ApplicationCore.shared().customer.licenses.map { it.productId }.toSet())
        assertEquals(setOf(103L, 301L), CustomerSystemService.getMyLicenses(arrayListOf(), 0, 10, "", true).list.map { it.productId }.toSet())

        // The e-book received through the licence now opens in the reader for this customer
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        AppUtil.openProduct(caller, wanted, -1, false, -1L, true, "Details", null, null, null, null, null, null)
        // nextStartedActivity yields the intent that openProduct asked to start, so its component
        // names the screen the customer would see.
        assertEquals(ReaderActivity::class.java.name, shadowOf(caller).nextStartedActivity.component?.className)
    }

    @Test
    fun theLicenceListShowsTheCustomersLicences() {
        val activity = open { AppUtil.goToDigitalLicenseListActivity(it) }
        val list = ((activity as DigitalLicenseListActivity).currentFragment as DigitalLicenseListFragment).list!!
        await { list.childCount == 2 }
        assertEquals(listOf("Contos do Vale Encantado", "A Cozinha da Vó Tereza"), titles(list))
    }

    @Test
    fun aProductAlreadyLicensedIsNotExchangedFor() {
        // The refused exchange must leave the licences untouched, which the list check below
        // confirms: still 104 then 103, in the order the server returns them.
        assertFalse(CustomerSystemService.exchangeLicense(9001, 104).response.success)
        assertEquals(listOf(104L, 103L), CustomerSystemService.getMyLicenses(arrayListOf("1"), 0, 10, "", true).list.map { it.productId })
    }

    /** Starts the screen the app's call opens from a screen, as the device would. */
    private fun open(call: (Activity) -> Unit): Activity {
        // A bare Activity serves as the caller, so the intent that the app call starts can be
        // caught from its shadow instead of being launched.
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        call(caller)
        val intent = shadowOf(caller).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // Building with the same intent hands the new screen the extras the app put in it, and
        // setup carries it through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Titles are read in child order from each bound row's content description, so only rows
     * present as child views are counted.
     */
    private fun titles(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).contentDescription.toString() }

}
