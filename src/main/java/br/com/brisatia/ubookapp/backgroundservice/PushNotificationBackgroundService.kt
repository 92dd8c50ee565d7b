/*
 * WorkManager worker that clears the push-sent flag in shared data, then registers the stored push
 * token with the customer token through PushSystemService.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import br.com.brisatia.ubookapp.utils.LoggerUtil

import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.PushSystemService

class PushNotificationBackgroundService(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    val logClassName: String
        get() = "PushNotificationBackgroundService"

    companion object {
        val INTERVAL = 86400L
    }

    override fun doWork(): Result {
        LoggerUtil.debugFromClass(logClassName, "doWork", "Started")

        // The flag is cleared before registration, and the result of registerToken is never
        // checked before success is returned.
        SharedDataHelper.setPushNotificationSent(false)

        // registra o token do push
        PushSystemService.registerToken(SharedDataHelper.getPushNotificationToken(), CustomerHelper.getToken())

        LoggerUtil.debugFromClass(logClassName, "doWork", "Finished")

        return Result.success()
    }
}
