package br.com.brisatia.ubookapp.utils

import kotlin.concurrent.thread

/**
 * Runs work on a thread of its own (named after the calling class), then onDone on that thread.
 */
fun makeCall(tag: Class<*>, work: () -> Unit, onDone: () -> Unit) {
    thread(name = tag.simpleName) {
        try {
            work()
        } catch (e: Exception) {
            LoggerUtil.debugFromClass(tag.simpleName, "makeCall", e.message ?: e.toString())
        }
        onDone()
    }
}
