/*
 * Binds a bridge handler to the reader-publication channel. Outgoing loads are sent as requests,
 * and the awaited answer is cast to a Load response. Incoming requests are refused by throwing.
 */
package app.bridge.handler

import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingRequest
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingResponse
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationOutgoingRequest
import com.telnetro.readingsystem.base.ReaderPublication
import errors.RequestFailedException

/**
 * The publication channel: loads publications into the page, answers the page's requests about
 * them, and passes the progress of the timelines it builds to [progressCallbacks] by timeline id.
 */
class ReaderNavigationInteractor : BridgeChannelHandler() {

    override fun getChannelId() = NativeBridgeChannelId.READER_PUBLICATION

    /**
     * Starts empty. A timeline has a progress callback only after its id is put here with a
     * function that takes the progress as a Double.
     */
    val progressCallbacks: MutableMap<Int, (Double) -> Unit> = mutableMapOf()

    /** Asks the page to load a publication and waits for its id. */
    suspend fun load(request: ReaderPublicationOutgoingRequest): ReaderPublication {
        // Suspends until the page answers. An answer of any type other than Load makes this cast
        // throw ClassCastException.
        val response = bridgeInput.request(request, getChannelId()).await() as ReaderPublicationIncomingResponse.Load
        return ReaderPublication(response.publicationId)
    }

    /** No publication request of the page has an answer on this side: each fails. */
    suspend fun handleRequest(request: ReaderPublicationIncomingRequest): NativeBridgeMessage {
        throw RequestFailedException()
    }
}
