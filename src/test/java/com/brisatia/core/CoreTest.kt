/*
 * Runs the booted native core with no server and checks what it decides on its own: settings that
 * outlive a reboot, access rules for guests and for customers with and without a valid
 * subscription, brand flags taken from the boot flavor, and reference values read from a link's
 * query. Customers and products are built locally, so each case varies only the token, the
 * subscription end date, the catalog type or the free flag.
 */
package com.brisatia.core

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.brisatia.domain.Customer
import com.brisatia.domain.CustomerSubscription
import com.brisatia.domain.Product
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.ReferenceHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.CustomerSystemService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

/** The native core's settings, customer rules, brand flags and references. */
@RunWith(RobolectricTestRunner::class)
class CoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun boot(flavor: String = "brisatiaNews") = CoreBoot.boot(context, flavor)

    /**
     * A subscribedUntil of 0 sets the subscriber flag false, while any other value sets it true
     * and also becomes the subscription's end date, so a past timestamp gives a flagged but
     * expired subscription.
     */
    private fun customer(token: String, subscribedUntil: Long) = Customer(
        1, "br", 1, "ana", "Ana", "ana@example.com", "", subscribedUntil != 0L, "", "", token,
        CustomerSubscription(9, 2, "Premium", "", "active", "google", 1, "month", "card", 19.9, "BRL", true, Date(subscribedUntil), ""),
        false, false, arrayListOf(), false, false, null, arrayListOf(), null, "", 0, 0, 0, arrayListOf(), Date(), arrayListOf(), false, arrayListOf(), Date()
    )

    /**
     * Only the catalog type and the free flag vary between products, which is what the access
     * rules below are read against.
     */
    private fun product(catalogType: String, free: Boolean) = Product(
        1, 100, catalogType, "active", "", "Title", "", "", "", "", "", 1, 0, free, "internal", hashMapOf(), 0, Date(),
        false, "", "", "", arrayListOf(), false, 0, "", "", "", false, arrayListOf(), "", "", Date()
    )

    @Test
    fun settingsSurviveARestartOfTheCore() {
        boot()
        SharedDataHelper.setPlayerRewindTime(30)
        SharedDataHelper.setDownloadOnlyOnWifi(false)
        // Booting again acts as a restart: the saved rewind time and Wi-Fi setting come back,
        // while no customer token is restored and the marketplace reads "br".
        boot()
        assertEquals(30, SharedDataHelper.getPlayerRewindTime())
        assertFalse(SharedDataHelper.getDownloadOnlyOnWifi())
        assertEquals("", ApplicationCore.shared().customer.token)
        assertEquals("br", ApplicationCore.shared().marketplace.marketplaceId)
    }

    @Test
    fun accessRulesRefuseGuestsAndUnsubscribedCustomersPremiumContent() {
        boot()
        val premium = product("audiobook", false)
        // With nobody logged in the refusal reason is "not-logged", and a non-free audiobook needs
        // the preview.
        assertEquals("not-logged", CustomerSystemService.canAccessProduct(premium).reason)
        assertTrue(CustomerHelper.needUsePreview(premium))

        // A customer with subscribedUntil 0 is logged in but unsubscribed, so the reason becomes
        // "unauthorized", download is refused and the product shows locked.
        CustomerHelper.onCustomerLogin(customer("t-1", 0))
        assertTrue(CustomerHelper.isLogged())
        assertEquals("unauthorized", CustomerSystemService.canAccessProduct(premium).reason)
        assertFalse(CustomerSystemService.canDownloadProduct(premium).canDownload)
        assertTrue(CustomerSystemService.showProductLocked(premium))
        // A non-free podcast stays open to the same unsubscribed customer, so access depends on
        // catalog type and not only on the free flag.
        assertTrue(CustomerSystemService.canAccessProduct(product("podcast", false)).canAccess)

        // Logging in again replaces the customer; an end date one second in the past counts as
        // expired even though the subscriber flag is true.
        CustomerHelper.onCustomerLogin(customer("t-2", System.currentTimeMillis() - 1000))
        assertTrue(CustomerHelper.subscriptionExpired())
        assertFalse(CustomerSystemService.canAccessProduct(premium).canAccess)

        // An end date 86,400,000 ms (one day) ahead makes the subscription active, grants access
        // and drops the preview; the token read back is this latest login's.
        CustomerHelper.onCustomerLogin(customer("t-3", System.currentTimeMillis() + 86_400_000))
        assertTrue(CustomerHelper.subscriptionActive())
        assertTrue(CustomerSystemService.canAccessProduct(premium).canAccess)
        assertFalse(CustomerHelper.needUsePreview(premium))
        assertEquals("t-3", CustomerHelper.getToken())
    }

    @Test
    fun brandFlagsAndPathsComeFromInitializationData() {
        boot()
        assertTrue(EnvironmentHelper.isBrisatiaNews())
        assertFalse(EnvironmentHelper.isClaro())
        // For catalog id 5 with the flag false, the epub path is filesDir plus
        // "/products/5/book.epub".
        assertEquals(context.filesDir.absolutePath + "/products/5/book.epub", EnvironmentHelper.getEpubDownloadFilePath(5, false))
        // Rebooting with another flavor switches the flags, so they follow the latest initialize
        // call.
        boot("claroEbooks")
        assertTrue(EnvironmentHelper.isClaro() && EnvironmentHelper.isClaroEbooks())
        assertFalse(EnvironmentHelper.isBrisatiaNews())
    }

    @Test
    fun appLinkReferencesComeFromTheQuery() {
        boot()
        val url = "https://www.brisatia.com/?utm_source=mail&utm_campaign=spring%20sale&ref_action=open"
        assertEquals("mail", ReferenceHelper.getReferenceUtmByUrl(url).utmSource)
        // Query values are percent-decoded, so "%20" in the campaign comes back as a space.
        assertEquals("spring sale", ReferenceHelper.getReferenceUtmByUrl(url).utmCampaign)
        assertEquals("open", ReferenceHelper.getReferenceActionByUrl(url).refAction)
        // A link without ref_action gives an empty refAction rather than an error.
        assertEquals("", ReferenceHelper.getReferenceActionByUrl("https://www.brisatia.com/").refAction)
    }
}
