/*
 * A WorkManager worker that drains the not-uploaded bookmarks through BookmarkRepository and
 * BookmarkSystemService while a customer is logged in. With nobody logged in, the run succeeds
 * without doing anything, so WorkManager does not retry it.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import br.com.brisatia.ubookapp.utils.LoggerUtil

import com.brisatia.helper.CustomerHelper
import com.brisatia.repository.BookmarkRepository
import com.brisatia.systemservice.BookmarkSystemService

/**
 * Uploads the bookmarks not yet uploaded, one by one: removed ones are removed from the server (and
 * then locally), the others are sent to it, which marks them uploaded. Stops at the first one
 * that fails, to retry on a later run.
 */
class MyProductBookmarkBackgroundService(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    val logClassName: String
        get() = "MyProductBookmarkBackgroundService"

    companion object {
        val INTERVAL = 900L
    }

    override fun doWork(): Result {
        LoggerUtil.debugFromClass(logClassName, "doWork", "Started")

        if (!CustomerHelper.isLogged()) {
            LoggerUtil.debugFromClass(logClassName, "doWork", "Customer not logged")
            return Result.success()
        }

        var uploaded = 0
        var bookmark = BookmarkRepository.findFirstNotUploaded()
        // The first not-uploaded bookmark is fetched again after each pass. The loop ends on null
        // or on a bookmark with id 0, and it moves on only because each pass deletes the bookmark,
        // sees it uploaded, or returns.
        while (bookmark != null && bookmark.id != 0L) {
            if (bookmark.removed) {
                // Never uploaded (no remote id): nothing to remove on the server
                if (bookmark.remoteId != 0L && !BookmarkSystemService.remove(bookmark).response.success) {
                    return retry(uploaded)
                }
                // The local bookmark is deleted only after a successful server removal, or when
                // none was needed; a failed removal keeps it queued.
                BookmarkRepository.removeById(bookmark.id)
            } else {
                BookmarkSystemService.add(bookmark)
                // add's result is not read; success is judged by the stored bookmark's uploaded
                // flag, read back by id.
                if (!BookmarkRepository.findById(bookmark.id).uploaded) {
                    return retry(uploaded)
                }
            }
            // Counts removals and uploads alike. With three pending and the second failing, the
            // log reads "Failed after 1 uploaded".
            uploaded++
            bookmark = BookmarkRepository.findFirstNotUploaded()
        }

        LoggerUtil.debugFromClass(logClassName, "doWork", "Finished: $uploaded uploaded")
        return Result.success()
    }

    private fun retry(uploaded: Int): Result {
        LoggerUtil.debugFromClass(logClassName, "doWork", "Failed after $uploaded uploaded")
        return Result.retry()
    }
}
