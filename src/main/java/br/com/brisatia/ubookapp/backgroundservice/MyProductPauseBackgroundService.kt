/*
 * A WorkManager worker that sends each not-uploaded pause to PauseSystemService.save in list order
 * while a customer is logged in. The first failure returns retry, which leaves that pause and the
 * ones after it for the next run.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import br.com.brisatia.ubookapp.utils.LoggerUtil

import com.brisatia.helper.CustomerHelper
import com.brisatia.repository.PauseRepository
import com.brisatia.systemservice.PauseSystemService

/**
 * Uploads the pauses (where listening or reading stopped) not yet uploaded; the core marks each
 * one uploaded once the server has it. Stops at the first one that fails, to retry on a later run.
 */
class MyProductPauseBackgroundService(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    val logClassName: String
        get() = "MyProductPauseBackgroundService"

    companion object {
        val INTERVAL = 900L
    }

    override fun doWork(): Result {
        LoggerUtil.debugFromClass(logClassName, "doWork", "Started")

        // Without a logged-in customer nothing is sent, and the run still succeeds, so no retry is
        // scheduled.
        if (!CustomerHelper.isLogged()) {
            LoggerUtil.debugFromClass(logClassName, "doWork", "Customer not logged")
            return Result.success()
        }

        // The list is read once, so pauses stored while the loop runs wait for the next run.
        val pauses = PauseRepository.findAllNotUploaded().orEmpty()
        for (pause in pauses) {
            val response = PauseSystemService.save(pause).response
            if (!response.success) {
                LoggerUtil.debugFromClass(logClassName, "doWork", "Failed: ${response.message}")
                return Result.retry()
            }
        }

        LoggerUtil.debugFromClass(logClassName, "doWork", "Finished: ${pauses.size} uploaded")
        return Result.success()
    }
}
