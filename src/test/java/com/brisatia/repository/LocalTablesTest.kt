/*
 * Exercises the core's local storage with no server: bookmark rows through BookmarkRepository, the
 * download queue through DownloadQueueSystemService, and product files on disk through
 * MyProductSystemService. Every test boots the core first. Lookups of missing rows are expected to
 * return default records, with id 0, itemId 0 or state NOT_ON_QUEUE, rather than null or an error.
 */
package com.brisatia.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.brisatia.core.CoreBoot
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.Product
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.MyProductSystemService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.Date

/** The core's local tables: bookmarks, the download queue and downloaded files. */
@RunWith(RobolectricTestRunner::class)
class LocalTablesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun boot() = CoreBoot.boot(context)

    /**
     * The catalog id varies and the timestamp in ms fills all three dates; the time field, 95, is
     * checked on reading back.
     */
    private fun bookmark(catalogId: Long, at: Long) = LocalBookmark(
        0, 7, catalogId, "audiobook", 95, 0, Date(at), "t", "nota", 0, false, false, "audio", hashMapOf(), Date(at), Date(at)
    )

    @Test
    fun bookmarksAreFoundNewestFirstAndGoneOnceRemoved() {
        val older = BookmarkRepository.insert(bookmark(10, 1_000))
        val newer = BookmarkRepository.insert(bookmark(10, 2_000))
        BookmarkRepository.insert(bookmark(11, 3_000))
        // Catalog 11's row is left out, and the two catalog 10 rows come newest bookmarked date
        // first: 2000 before 1000.
        assertEquals(listOf(newer, older), BookmarkRepository.findAllByCatalogIdOrderByBookmarkedAtDesc(10).map { it.id })
        assertEquals(95, BookmarkRepository.findById(older).time)

        BookmarkRepository.removeById(newer)
        assertEquals(listOf(older), BookmarkRepository.findAllByCatalogIdOrderByBookmarkedAtDesc(10).map { it.id })
        // A removed id reads back as an empty record with id 0 instead of throwing.
        assertEquals(0L, BookmarkRepository.findById(newer).id)
    }

    @Test
    fun downloadQueueHandsOutItemsInOrderAndRecordsStateChanges() {
        assertTrue(DownloadQueueSystemService.isEmpty())
        DownloadQueueSystemService.addCatalogItem(10, "audiobook", 0, 1, "internal")
        // Adding the same catalog item twice keeps one queue entry, so with the news item the
        // queue holds 2.
        DownloadQueueSystemService.addCatalogItem(10, "audiobook", 0, 1, "internal")
        DownloadQueueSystemService.addNewsItem(55, 1)
        assertEquals(2, DownloadQueueSystemService.getAll().size)
        // The 1 passed on adding is kept as the string "1" in extData under "list-id".
        assertEquals("1", DownloadQueueSystemService.getByCatalogItem(10, "audiobook", 0, 1, "internal").extData["list-id"])
        // An item never queued is reported with state NOT_ON_QUEUE.
        assertEquals(DownloadStateEnum.NOT_ON_QUEUE, DownloadQueueSystemService.getByCatalogItem(12, "audiobook", 0, 1, "internal").state)

        // The first available item is the earliest added, catalog item 10.
        val first = DownloadQueueSystemService.getFirstAvailableItem()
        assertEquals(10L, first.itemId)
        DownloadQueueSystemService.updateCurrentSubItemId(first.id, 7)
        DownloadQueueSystemService.updateState(first.id, DownloadStateEnum.DOWNLOADING)
        // After the sub-item id is set to 7, the lookup passes 7 where the add passed 0 and finds
        // the entry in its DOWNLOADING state.
        assertEquals(DownloadStateEnum.DOWNLOADING, DownloadQueueSystemService.getByCatalogItem(10, "audiobook", 7, 1, "internal").state)
        DownloadQueueSystemService.updateProgress(first.id, 40)
        // Right after a progress update to 40, that update is not yet expired.
        assertFalse(DownloadQueueSystemService.isLatestProgressUpdateExpired(first.id))

        DownloadQueueSystemService.updateState(first.id, DownloadStateEnum.ERROR)
        // An entry in ERROR is no longer handed out, so the news item 55 comes next.
        assertEquals(55L, DownloadQueueSystemService.getFirstAvailableItem().itemId)
        DownloadQueueSystemService.remove(DownloadQueueSystemService.getFirstAvailableItem().id)
        DownloadQueueSystemService.remove(first.id)
        // With both entries removed, the empty result has itemId 0.
        assertEquals(0L, DownloadQueueSystemService.getFirstAvailableItem().itemId)
        assertTrue(DownloadQueueSystemService.isEmpty())
    }

    @Test
    fun removingAProductsFilesDeletesThem() {
        // Each of two catalog ids gets a file in its audio dir, so the test can show removal stays
        // within one product.
        val audio = File(EnvironmentHelper.getAudioDir(10, false), "cap1.wav").apply { parentFile!!.mkdirs(); writeText("x") }
        val other = File(EnvironmentHelper.getAudioDir(11, false), "cap1.wav").apply { parentFile!!.mkdirs(); writeText("x") }
        val product = Product(
            1, 10, "audiobook", "active", "", "Title", "", "", "", "", "", 1, 0, false, "internal", hashMapOf(), 0, Date(),
            false, "", "", "", arrayListOf(), false, 0, "", "", "", false, arrayListOf(), "", "", Date()
        )
        // The product carries 10 in its second field, matching the first file's directory, so that
        // file goes while catalog 11's stays.
        MyProductSystemService.removeFilesByProduct(product)
        assertFalse(audio.exists())
        assertTrue(other.exists())
    }
}
