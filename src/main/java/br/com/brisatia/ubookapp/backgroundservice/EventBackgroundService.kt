/*
 * Reads the same unprocessed events as ConsumptionBackgroundService and takes every name except
 * that worker's EVENT_NAME, so each event is handled by one worker only.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import br.com.brisatia.ubookapp.utils.LoggerUtil

import com.brisatia.repository.EventRepository
import com.brisatia.systemservice.EventSystemService

/**
 * Hands every queued event not yet processed (except consumption, which
 * ConsumptionBackgroundService sends) to the core's event service, which sends it to the server.
 */
class EventBackgroundService(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    val logClassName: String
        get() = "EventBackgroundService"

    companion object {
        val INTERVAL = 900L
    }

    override fun doWork(): Result {
        LoggerUtil.debugFromClass(logClassName, "doWork", "Started")

        val events = EventRepository.findAllNotProcessed().orEmpty()
            .filter { it.name != ConsumptionBackgroundService.EVENT_NAME }
        // Each event goes to EventSystemService.process on its own. The run returns success
        // whatever those calls do, so this worker never schedules a retry.
        events.forEach { EventSystemService.process(it) }

        LoggerUtil.debugFromClass(logClassName, "doWork", "Finished: ${events.size} processed")
        return Result.success()
    }
}
