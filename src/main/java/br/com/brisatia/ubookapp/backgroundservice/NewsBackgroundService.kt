/*
 * A WorkManager worker that asks MyNewsSystemService to update the list with the customer's token.
 * It skips the call when the marketplace has no news content or nobody is logged in.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import br.com.brisatia.ubookapp.utils.LoggerUtil

import com.brisatia.core.ApplicationCore
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.MyNewsSystemService

/**
 * Refreshes the customer's news list from the server, where the marketplace has news.
 */
class NewsBackgroundService(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    val logClassName: String
        get() = "NewsBackgroundService"

    companion object {
        val INTERVAL = 3600L
    }

    override fun doWork(): Result {
        LoggerUtil.debugFromClass(logClassName, "doWork", "Started")

        // Both skips return success, so they never cause retries.
        if (!ApplicationCore.shared().marketplace.hasNewsContent || !CustomerHelper.isLogged()) {
            LoggerUtil.debugFromClass(logClassName, "doWork", "Nothing to refresh")
            return Result.success()
        }

        // The outcome of this call is not read; the run reports success either way.
        MyNewsSystemService.updateList(CustomerHelper.getToken())

        LoggerUtil.debugFromClass(logClassName, "doWork", "Finished")
        return Result.success()
    }
}
