/*
 * Drives the periodic bookmark upload from end to end. A logged-in customer's bookmark is inserted
 * locally, the app schedules its services, and the test WorkManager's driver releases the bookmark
 * job, which then runs synchronously. Afterwards the stored row must be marked uploaded and carry
 * a remote id.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.JobEnum
import com.brisatia.core.Backend
import com.brisatia.domain.LocalBookmark
import com.brisatia.helper.CustomerHelper
import com.brisatia.repository.BookmarkRepository
import com.brisatia.systemservice.CustomerSystemService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

/** The bookmark job the app schedules sends a stored bookmark to the backend and marks it uploaded. */
@RunWith(RobolectricTestRunner::class)
class BookmarkSyncTest {
    @Test
    fun theScheduledBookmarkJobUploadsAStoredBookmark() {
        // Started first and stopped in finally, so a failing assertion never leaves the server
        // running for later tests.
        val server = Backend.start()
        try {
            val context = ApplicationProvider.getApplicationContext<Context>()
            // SynchronousExecutor runs each worker on the calling thread, so the job has finished
            // by the time the driver calls return.
            WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
            CustomerSystemService.login("ana@exemplo.test", "senha123", "android")
            // Inserted after login, so CustomerHelper.getToken() returns the session's token; the
            // returned id is used to read the row back afterwards.
            val id = BookmarkRepository.insert(
                LocalBookmark(0, 10101, 101, "audiobook", 30, 0, Date(), CustomerHelper.getToken(), "", 0, false, false, "audio", hashMapOf(), Date(), Date())
            )

            Application.getInstance().startAllServices()
            // single() fails if the unique work name has no entry or several, so startAllServices
            // must have enqueued exactly this one job.
            val work = WorkManager.getInstance(context).getWorkInfosForUniqueWork(JobEnum.MY_PRODUCT_BOOKMARK_BACKGROUND_SERVICE.toString()).get().single()
            // Periodic work runs only once both its constraints and its period delay are marked
            // met.
            WorkManagerTestInitHelper.getTestDriver(context)!!.apply {
                setAllConstraintsMet(work.id)
                setPeriodDelayMet(work.id)
            }

            // Periodic work goes back to ENQUEUED after each run instead of finishing, so the
            // upload itself is checked on the stored row.
            assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(context).getWorkInfoById(work.id).get()!!.state)
            assertTrue(BookmarkRepository.findById(id).uploaded)
            assertNotEquals(0L, BookmarkRepository.findById(id).remoteId)
        } finally {
            server.stop()
        }
    }
}
