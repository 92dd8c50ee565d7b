/*
 * A WorkManager Worker. doWork reads the unprocessed events, keeps those named EVENT_NAME and
 * posts them with CustomerSystemService.registerConsumption. Only after that does it mark each one
 * done through EventHelper. EventBackgroundService filters on the same EVENT_NAME, so the two
 * workers never handle the same event.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import br.com.brisatia.ubookapp.utils.LoggerUtil

import com.brisatia.helper.EventHelper
import com.brisatia.repository.EventRepository
import com.brisatia.systemservice.CustomerSystemService

/**
 * Sends the queued consumption events (what was listened to or read) to the server in one call and
 * marks them processed; on failure they stay queued for the next run.
 */
class ConsumptionBackgroundService(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    val logClassName: String
        get() = "ConsumptionBackgroundService"

    companion object {
        val INTERVAL = 900L

        const val EVENT_NAME = "consumption"
    }

    override fun doWork(): Result {
        LoggerUtil.debugFromClass(logClassName, "doWork", "Started")

        // A null result from the repository counts as empty; the filtered events are put into an
        // ArrayList for registerConsumption.
        val events = ArrayList(EventRepository.findAllNotProcessed().orEmpty().filter { it.name == EVENT_NAME })
        if (events.isEmpty()) {
            LoggerUtil.debugFromClass(logClassName, "doWork", "No consumption to send")
            // With nothing to send, the run succeeds without a server call.
            return Result.success()
        }

        val response = CustomerSystemService.registerConsumption(events).response
        if (!response.success) {
            LoggerUtil.debugFromClass(logClassName, "doWork", "Failed: ${response.message}")
            // Result.retry makes WorkManager run the worker again later. Nothing was marked done,
            // so the same events are sent again.
            return Result.retry()
        }

        // Events are marked done only after a successful response, so events the server rejected
        // are never marked.
        events.forEach { EventHelper.setEventProcessingAsDone(it) }

        LoggerUtil.debugFromClass(logClassName, "doWork", "Finished: ${events.size} sent")
        return Result.success()
    }
}
