/*
 * Relays text-to-speech synthesizer callbacks to a TtsChannel as outgoing notifications, each
 * stamped with the ttsId given at construction. Every callback sends exactly one message and
 * returns; nothing is stored or filtered.
 */
package app.renlenex

import app.bridge.handler.TtsChannel
import com.telnetro.nativebridge.message.tts.TtsOutgoingNotification
import com.telnetro.readingsystem.base.TtsSynthesizerCallbacks

class TtsCallbackForwarder(
    private val ttsId: Int,
    private val ttsChannel: TtsChannel
): TtsSynthesizerCallbacks {
    /**
     * wordLength is nullable and is forwarded as null when the synthesizer reports no length.
     */
    override fun onUtteranceBoundary(utteranceIndex: Int, charIndex: Int, wordLength: Int?) {
        ttsChannel.send(
            message = TtsOutgoingNotification.OnUtteranceBoundary(
                ttsId = ttsId,
                utteranceIndex = utteranceIndex,
                charIndex = charIndex,
                wordLength = wordLength
            )
        )
    }

    override fun onUtteranceEnd(utteranceIndex: Int) {
        ttsChannel.send(
            message = TtsOutgoingNotification.OnUtteranceEnd(
                ttsId = ttsId,
                utteranceIndex = utteranceIndex
            )
        )
    }

    /**
     * The error text travels unchanged inside the notification instead of being thrown.
     */
    override fun onUtteranceError(utteranceIndex: Int, errorMessage: String) {
        ttsChannel.send(
            message = TtsOutgoingNotification.OnUtteranceError(
                ttsId = ttsId,
                utteranceIndex = utteranceIndex,
                errorMessage = errorMessage
            )
        )
    }

    override fun onUtterancePaused(utteranceIndex: Int) {
        ttsChannel.send(
            message = TtsOutgoingNotification.OnUtterancePaused(
                ttsId = ttsId,
                utteranceIndex = utteranceIndex
            )
        )
    }
}
