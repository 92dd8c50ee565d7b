/*
 * Binds a bridge handler to the lifecycle channel and holds a nullable listener slot that stays
 * empty until the app sets it.
 */
package app.bridge.handler

import com.telnetro.nativebridge.message.NativeBridgeChannelId

/**
 * The reader view's channel: the app's [listener] receives what the view reports.
 */
class LifecycleHandler : BridgeChannelHandler() {

    override fun getChannelId() = NativeBridgeChannelId.LIFECYCLE

    var listener: ReadingSystemListener? = null
}
