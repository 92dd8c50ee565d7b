/*
 * Binds a bridge handler to the text-to-speech channel and keeps a mutable map from synthesizer id
 * to synthesizer, which stays empty until callers fill it.
 */
package app.bridge.handler

import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.readingsystem.base.TtsSynthesizer

/**
 * The text-to-speech channel: the synthesizers the page drives, by id; their callbacks go back
 * through TtsCallbackForwarder.
 */
class TtsChannel : BridgeChannelHandler() {

    override fun getChannelId() = NativeBridgeChannelId.TTS

    val synthesizers: MutableMap<Int, TtsSynthesizer> = mutableMapOf()
}
