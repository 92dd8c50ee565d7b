/*
 * Subclasses supply logClassName and override process, and also afterProcess where needed;
 * onHandleWork wraps both between a start log and a finish log.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.content.Intent

import androidx.core.app.JobIntentService

import com.brisatia.util.Logger

/**
 * Base of the app's on-demand background services (JobIntentService): each piece of work runs
 * process, then afterProcess, on the service's worker thread.
 */
abstract class BaseBackgroundService : JobIntentService() {
    abstract val logClassName: String

    override fun onHandleWork(intent: Intent) {
        Logger.d("[$logClassName : onHandleWork] Started")
        try {
            process(intent)
        } finally {
            // finally makes afterProcess run even when process throws. The exception still
            // propagates then, so the Finished log is skipped.
            afterProcess(intent)
        }
        Logger.d("[$logClassName : onHandleWork] Finished")
    }

    open fun process(intent: Intent?) {
    }

    open fun afterProcess(intent: Intent?) {
    }
}
