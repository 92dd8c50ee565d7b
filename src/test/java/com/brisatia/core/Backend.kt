/*
 * Opens the local BackendServer for tests that need the network, on the port parsed from the
 * BRISATIA_SERVER_URL environment variable, after routing uncaught background-thread errors to
 * stderr.
 */
package com.brisatia.core

import stubserver.BackendServer
import java.net.URI

/** Starts the backend stand-in, with its seed anew, on the port of the core's BRISATIA_SERVER_URL. */
object Backend {
    fun start(): BackendServer {
        // A background thread's crash is printed: Firebase Sessions cannot reach its service under
        // Robolectric, and the handler Crashlytics installs at the app's start would end the test JVM
        Thread.setDefaultUncaughtExceptionHandler { thread, error -> System.err.println("uncaught in ${thread.name}: $error") }
        return BackendServer.start(URI(System.getenv("BRISATIA_SERVER_URL")).port)
    }
}
