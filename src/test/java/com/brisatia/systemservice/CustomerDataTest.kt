/*
 * Checks that a logged-in customer's list, bookmarks, vouchers, purchases and licences go between
 * the core's local tables and the BackendServer. Each test starts the server, boots the core and
 * logs in for the token that the service calls pass. freshStart deletes the local database and
 * reboots, so anything read after it can only have come back from the server through an update
 * call.
 */
package com.brisatia.systemservice

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.brisatia.core.Backend
import com.brisatia.core.CoreBoot
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.MyProductSearchOptions
import com.brisatia.domain.Purchase
import com.brisatia.enumerator.SearchParamDownloadedTypeEnum
import com.brisatia.enumerator.SearchParamOrderAscendingTypeEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.repository.BookmarkRepository
import com.brisatia.repository.FindawayLicenceRepository
import com.brisatia.repository.MyProductChapterRepository
import com.brisatia.repository.MyProductRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.BackendServer
import java.io.File
import java.util.Date

/** The customer's list, bookmarks, vouchers, purchases and licences, kept on the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class CustomerDataTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var server: BackendServer
    private lateinit var token: String

    @Before
    fun start() {
        server = Backend.start()
        CoreBoot.boot(context)
        token = CustomerSystemService.login("bruno@exemplo.test", "senha123", "android").customer.token
    }

    @After
    fun stop() = server.stop()

    /** A new install: the core starts with no local tables. */
    private fun freshStart() {
        // Only the local database file is deleted, so the server keeps everything added before.
        File(context.filesDir, "brisatia.db").delete()
        CoreBoot.boot(context)
    }

    /**
     * Searches the local list rows by text, catalog types and an order field, ascending and
     * ignoring download state, and keeps only the catalog ids in result order.
     */
    private fun search(text: String, types: List<String>, order: String) = MyProductRepository.search(
        MyProductSearchOptions(ArrayList(types), order, SearchParamOrderAscendingTypeEnum.ASCENDING, "", SearchParamDownloadedTypeEnum.IGNORE, text, 1)
    ).map { it.catalogId }

    @Test
    fun theListIsKeptOnTheServerAndSearchedLocally() {
        listOf(101L, 103L, 301L).forEach { assertTrue(MyProductSystemService.add(it, 1, token).added) }
        // After three adds and a new install nothing is local until updateList pulls list 1 from
        // the server.
        freshStart()
        assertFalse(MyProductRepository.hasByCatalogIdAndListId(101, 1))
        assertTrue(MyProductSystemService.updateList(1, token).response.success)
        assertTrue(MyProductRepository.hasByCatalogIdAndListId(101, 1))

        // Ordered by title ascending the ids read 103, 301, 101; the lowercase text "farol"
        // matches only 101, and the "ebook" type only 301.
        assertEquals(listOf(103L, 301L, 101L), search("", listOf(), "title"))
        assertEquals(listOf(101L), search("farol", listOf(), "title"))
        assertEquals(listOf(301L), search("", listOf("ebook"), "title"))

        // A removal reaches the server too, since after another new install and update 103 is not
        // restored.
        assertTrue(MyProductSystemService.remove(103, 1, token).removed)
        freshStart()
        MyProductSystemService.updateList(1, token)
        assertFalse(MyProductRepository.hasByCatalogIdAndListId(103, 1))
    }

    @Test
    fun downloadedChaptersMarkTheProductUntilItsFilesAreRemoved() {
        MyProductSystemService.add(102, 1, token)
        // Marking both chapters of 102 downloaded lets the check flag the whole product as
        // downloaded.
        listOf(10201L, 10202L).forEach { MyProductChapterRepository.setDownloadedByChapterId(it, true) }
        MyProductSystemService.setProductDownloadedIfAllChaptersWasDownloadedByCatalogId(102)
        val myProduct = MyProductRepository.findWithProductByCatalogIdAndListId(102, 1)
        assertTrue(myProduct.downloaded)

        // Removing the product's files clears the downloaded flag on the product and on its
        // chapters.
        MyProductSystemService.removeFilesByProduct(myProduct.product)
        assertFalse(MyProductRepository.findWithProductByCatalogIdAndListId(102, 1).downloaded)
        assertFalse(MyProductChapterRepository.findByChapterId(10201).downloaded)
    }

    @Test
    fun aSyncedBookmarkSurvivesANewInstall() {
        val id = BookmarkRepository.insert(
            LocalBookmark(0, 10101, 101, "audiobook", 42, 0, Date(), token, "início", 0, false, false, "audio", hashMapOf(), Date(), Date())
        )
        // Sending the stored bookmark marks it uploaded, so no row is left waiting and the lookup
        // returns id 0.
        BookmarkSystemService.add(BookmarkRepository.findById(id))
        assertTrue(BookmarkRepository.findById(id).uploaded)
        assertEquals(0L, BookmarkRepository.findFirstNotUploaded().id)

        freshStart()
        // updateAll for catalog 101 pulls the server's bookmark back into the empty table with the
        // same time and notes.
        BookmarkSystemService.updateAll(101, "audiobook", token)
        val restored = BookmarkRepository.findAllByCatalogIdOrderByBookmarkedAtDesc(101).single()
        assertEquals(42, restored.time)
        assertEquals("início", restored.notes)
    }

    @Test
    fun aVoucherRedeemsOnceAndGivesTheSubscription() {
        // Checking the voucher gives the plan id needed to use it; a second use by the same
        // customer is refused.
        val voucher = VoucherSystemService.check("VALE30")
        assertTrue(voucher.response.success)
        val customerId = CustomerSystemService.getData(token).customer.customerId
        assertTrue(VoucherSystemService.use("VALE30", voucher.voucher.subscriptionPlanId, customerId).response.success)
        assertFalse(VoucherSystemService.use("VALE30", voucher.voucher.subscriptionPlanId, customerId).response.success)

        // Using the voucher leaves the locally held customer as it was; the subscription shows
        // only after getData refreshes it.
        assertFalse(CustomerHelper.subscriptionActive())
        assertTrue(CustomerSystemService.getData(token).response.success)
        assertTrue(CustomerHelper.subscriptionActive())
    }

    @Test
    fun purchasesAreUnpaidAndLicencesRefused() {
        val purchase = Purchase(0, "subs", "GPA.1", hashMapOf("token" to "p"), false, Date(), Date())
        // The server does not accept this purchase, and the customer stays unsubscribed.
        assertFalse(SubscriptionSystemService.addGoogleIabPurchase(purchase, true).response.success)
        assertFalse(CustomerHelper.subscriptionActive())

        // A refused licence leaves no stored licence row, which reads back with id 0.
        assertFalse(FindawaySystemService.getLicence(101, token, true).response.success)
        assertEquals(0L, FindawayLicenceRepository.findByCatalogId(101).id)
        assertFalse(FindawaySystemService.getSession(true, token, true).response.success)
    }
}
