/*
 * Runs the core's account and catalogue services against a local BackendServer opened before each
 * test and stopped after it. Each test checks the server's answer and what the core keeps
 * afterwards: the logged-in customer with its token and subscription, and the chapters stored for
 * a fetched product.
 */
package com.brisatia.systemservice

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.brisatia.core.ApplicationCore
import com.brisatia.core.Backend
import com.brisatia.core.CoreBoot
import com.brisatia.helper.CustomerHelper
import com.brisatia.repository.ProductChapterRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.BackendServer
import java.net.URL

/** Login by password and by SMS, and the catalogue, through the core and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountAndCatalogueTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var server: BackendServer

    @Before
    fun start() {
        // The server opens before the core boots, on the port of the URL the core is built to
        // call.
        server = Backend.start()
        CoreBoot.boot(context)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun loginChecksThePasswordAndStoresTheCustomer() {
        // A wrong password gives success false with the message "loginFail" and leaves nobody
        // logged in.
        val refused = CustomerSystemService.login("ana@exemplo.test", "errada", "android")
        assertFalse(refused.response.success)
        assertEquals("loginFail", refused.response.message)
        assertFalse(CustomerHelper.isLogged())

        // On success the core stores the returned customer, so the helpers read its token, email
        // and active subscription.
        val accepted = CustomerSystemService.login("ana@exemplo.test", "senha123", "android")
        assertTrue(accepted.response.success)
        assertTrue(CustomerHelper.isLogged())
        assertEquals(accepted.customer.token, CustomerHelper.getToken())
        assertEquals("ana@exemplo.test", ApplicationCore.shared().customer.email)
        assertTrue(CustomerHelper.subscriptionActive())
    }

    @Test
    fun smsLoginRefusesAWrongCodeAndAcceptsTheSentOne() {
        assertTrue(CustomerSystemService.loginWithSmsStart("+5511990000002", "55", "android").response.success)
        // A six-digit code that was not sent is refused and logs nobody in.
        assertFalse(CustomerSystemService.loginWithSmsValidate("+5511990000002", "55", "000000", "android").response.success)
        assertFalse(CustomerHelper.isLogged())

        // The outbox is queried with the phone's digits and no plus sign, and the last six-digit
        // run in its text is taken as the code sent most recently.
        val sms = URL(server.baseUrl() + "/sms/outbox?phone=5511990000002").readText()
        val code = Regex("\\d{6}").findAll(sms).last().value
        assertTrue(CustomerSystemService.loginWithSmsValidate("+5511990000002", "55", code, "android").response.success)
        assertEquals("bruno@exemplo.test", ApplicationCore.shared().customer.email)
        // This SMS customer has no active subscription, unlike the one who logs in by password.
        assertFalse(CustomerHelper.subscriptionActive())
    }

    @Test
    fun productChaptersAndFeaturedPagesComeFromTheBackend() {
        // Fetching product 101 also stores its three chapters; ordered by sequence they read
        // 10103, 10102, 10101, the reverse of their ids.
        val product = ProductSystemService.get(101, false, "")
        assertTrue(product.response.success)
        assertEquals("O Farol de Areia Branca", product.product.title)
        assertEquals(3, product.chapters.size)
        assertEquals(listOf(10103L, 10102L, 10101L), ProductChapterRepository.findAllByCatalogIdOrderBySequence(101, false).map { it.chapterId })

        val home = FeaturedSystemService.getDataById(1, "")
        assertTrue(home.response.success)
        assertTrue(home.list.isNotEmpty())
        // An unknown featured page id, 9, fails instead of returning an empty list.
        assertFalse(FeaturedSystemService.getDataById(9, "").response.success)
        assertTrue(CategorySystemService.getList().list.any { it.name == "Ficção" })
    }
}
