package br.com.brisatia.ubookapp.utils

import com.brisatia.util.Logger

object LoggerUtil {
    /**
     * Debug message tagged with its class and method, e.g. "[Application : setupJobs] Started".
     */
    fun debugFromClass(className: String, method: String, message: String? = null) {
        Logger.d("[$className : $method]" + if (message.isNullOrEmpty()) "" else " $message")
    }
}
