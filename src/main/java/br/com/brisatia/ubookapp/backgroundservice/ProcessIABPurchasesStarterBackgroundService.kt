/*
 * WorkManager worker that asks AppUtil to start the purchase-processing service with an empty
 * string and false. Any exception from that start is logged and swallowed, and doWork always
 * returns success.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.LoggerUtil

import com.brisatia.util.Logger

class ProcessIABPurchasesStarterBackgroundService(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    val logClassName: String
        get() = "ProcessIABPurchasesStarterBackgroundService"

    companion object {
        val INTERVAL = 3600L
    }

    override fun doWork(): Result {
        LoggerUtil.debugFromClass(logClassName, "doWork", "Started")

        try {
            AppUtil.startProcessIABPurchasesBackgroundService(applicationContext, "", false)
        } catch (ex: Exception) {
            // The message names startForegroundService; any exception from the start call ends up
            // here.
            Logger.e("[$logClassName : process] Failed to start service (startForegroundService)")
            ex.printStackTrace()
        }

        LoggerUtil.debugFromClass(logClassName, "doWork", "Finished")

        return Result.success()
    }
}
