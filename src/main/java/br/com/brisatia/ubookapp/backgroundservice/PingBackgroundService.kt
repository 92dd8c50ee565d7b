/*
 * A WorkManager worker that fetches the logged-in customer's data through CustomerSystemService. A
 * failed response returns retry; a logged-out run succeeds with no request.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import br.com.brisatia.ubookapp.utils.LoggerUtil

import com.brisatia.core.ApplicationCore
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.CustomerSystemService

/**
 * Checks in with the server: for a logged customer, asks for the customer's data, so the core's
 * customer (session, subscription) stays current.
 */
class PingBackgroundService(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    val logClassName: String
        get() = "PingBackgroundService"

    companion object {
        val INTERVAL = 3600L
    }

    override fun doWork(): Result {
        LoggerUtil.debugFromClass(logClassName, "doWork", "Started")

        if (!CustomerHelper.isLogged()) {
            LoggerUtil.debugFromClass(logClassName, "doWork", "Customer not logged")
            return Result.success()
        }

        // The customer id from ApplicationCore is sent as a string. Only response.success is
        // checked; the fetched data is not used here.
        val response = CustomerSystemService.getData(ApplicationCore.shared().customer.customerId.toString()).response
        if (!response.success) {
            LoggerUtil.debugFromClass(logClassName, "doWork", "Failed: ${response.message}")
            return Result.retry()
        }

        LoggerUtil.debugFromClass(logClassName, "doWork", "Finished")
        return Result.success()
    }
}
