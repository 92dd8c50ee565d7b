/*
 * Binds a bridge handler to the layout channel and adds nothing beyond its channel id.
 */
package app.bridge.handler

import com.telnetro.nativebridge.message.NativeBridgeChannelId

/**
 * The layout channel (the holder's selection part); nothing is sent or received on it from this side.
 */
class LayoutHandler : BridgeChannelHandler() {

    override fun getChannelId() = NativeBridgeChannelId.LAYOUT
}
