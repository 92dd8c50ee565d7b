/*
 * Base for channel handlers: each subclass names its channel, and send tags each message with that
 * channel on the shared transport.
 */
package app.bridge.handler

import app.resource.NativeBridgeTransport
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.NativeBridgeMessage

abstract class BridgeChannelHandler {

    /**
     * Must be assigned before send or request; reading it earlier throws.
     */
    lateinit var bridgeInput: NativeBridgeTransport

    abstract fun getChannelId(): NativeBridgeChannelId

    fun send(message: NativeBridgeMessage) {
        bridgeInput.send(message, getChannelId())
    }

    open fun dispose() {}
}
