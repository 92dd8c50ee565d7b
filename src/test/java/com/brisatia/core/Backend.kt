package com.brisatia.core

import stubserver.BackendServer
import java.net.URI

/** Starts the backend stand-in, with its seed anew, on the port of the core's BRISATIA_SERVER_URL. */
object Backend {
    fun start(): BackendServer = BackendServer.start(URI(System.getenv("BRISATIA_SERVER_URL")).port)
}
