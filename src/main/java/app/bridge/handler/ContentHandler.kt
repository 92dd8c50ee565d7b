/*
 * Binds a bridge handler to the reading-system-engine channel. Its one outgoing message wraps
 * licence options in a SetLicenseOptions notification.
 */
package app.bridge.handler

import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineLicenseOptions
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineOutgoingNotification

/**
 * The engine's channel: hands the engine its licence and passes its licence events to
 * [licenseEventListener].
 */
class ContentHandler : BridgeChannelHandler() {

    override fun getChannelId() = NativeBridgeChannelId.READING_SYSTEM_ENGINE

    var licenseEventListener: LicenseEventListener? = null

    /**
     * This is sent as a notification, so the method returns without waiting for any reply.
     */
    fun setLicenseOptions(options: ReadingSystemEngineLicenseOptions) {
        send(ReadingSystemEngineOutgoingNotification.SetLicenseOptions(options))
    }
}
