/*
 * Models the page's text-to-speech commands as one sealed hierarchy in which each subtype pairs a
 * serialize override with a companion parse, so a command can be written to JSON and read back
 * from an ObjectNode under the same field names. Every subtype calls the base serialize first,
 * which writes the shared message fields and then ttsSynthesizerId, and appends its own fields
 * after them. Every parse reads the synthesizer id through the shared idOf helper. The TYPE
 * constant of each subtype is the type string it hands to NativeBridgeMessage.
 */
package com.telnetro.nativebridge.message.tts

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.required
import com.telnetro.nativebridge.message.requiredObject
import com.telnetro.nativebridge.message.writeObject
import com.telnetro.readingsystem.base.TtsUtteranceData

/** The page's commands to the text-to-speech synthesizer [ttsSynthesizerId]. */
sealed class TtsIncomingNotification(type: String, val ttsSynthesizerId: Int) : NativeBridgeMessage(type) {
    /**
     * Writes fields only, into a JSON object the caller has already opened, since Jackson's
     * write...Field calls are valid only inside an object; subtypes call this before their own
     * fields.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        generator.writeNumberField("ttsSynthesizerId", ttsSynthesizerId)
    }

    /**
     * Play, ClearAndPause, Destroy and Pause carry only the synthesizer id, so they reuse the base
     * serialize unchanged and differ only in their TYPE string.
     */
    class Play(ttsSynthesizerId: Int) : TtsIncomingNotification(TYPE, ttsSynthesizerId) {
        companion object {
            const val TYPE = "ITtsPlayNotification"

            fun parse(node: ObjectNode) = Play(idOf(node))
        }
    }

    class ClearAndPause(ttsSynthesizerId: Int) : TtsIncomingNotification(TYPE, ttsSynthesizerId) {
        companion object {
            const val TYPE = "ITtsClearAndPauseNotification"

            fun parse(node: ObjectNode) = ClearAndPause(idOf(node))
        }
    }

    class Destroy(ttsSynthesizerId: Int) : TtsIncomingNotification(TYPE, ttsSynthesizerId) {
        companion object {
            const val TYPE = "ITtsDestroyNotification"

            fun parse(node: ObjectNode) = Destroy(idOf(node))
        }
    }

    class Pause(ttsSynthesizerId: Int) : TtsIncomingNotification(TYPE, ttsSynthesizerId) {
        companion object {
            const val TYPE = "ITtsPauseNotification"

            fun parse(node: ObjectNode) = Pause(idOf(node))
        }
    }

    class AddUtterance(ttsSynthesizerId: Int, val utteranceData: TtsUtteranceData) : TtsIncomingNotification(TYPE, ttsSynthesizerId) {
        /**
         * Nests the utterance as a sub-object under "utteranceData", filled by TtsUtteranceData's
         * own serializer; the parse below reads that same key back through requiredObject, so both
         * sides must keep the key in step.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeObject("utteranceData") { utteranceData.serialize(it) }
        }

        companion object {
            const val TYPE = "ITtsAddUtteranceNotification"

            fun parse(node: ObjectNode) =
                AddUtterance(idOf(node), TtsUtteranceData.parse(node.requiredObject("utteranceData", "AddUtterance", "TtsUtteranceData")))
        }
    }

    class SetMuted(ttsSynthesizerId: Int, val muted: Boolean) : TtsIncomingNotification(TYPE, ttsSynthesizerId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeBooleanField("muted", muted)
        }

        companion object {
            const val TYPE = "ITtsSetMutedNotification"

            /**
             * asBoolean follows Jackson's conversion, so a JSON true or the text "true" gives true
             * and a number gives true only when it is nonzero.
             */
            fun parse(node: ObjectNode) = SetMuted(idOf(node), node.required("muted", "SetMuted").asBoolean())
        }
    }

    class SetPlaybackRate(ttsSynthesizerId: Int, val playbackRate: Double) : TtsIncomingNotification(TYPE, ttsSynthesizerId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeNumberField("playbackRate", playbackRate)
        }

        companion object {
            const val TYPE = "ITtsSetPlaybackRateNotification"

            /**
             * asDouble converts a numeric or numeric-text node, so 1.5 or "1.5" both give 1.5, and
             * a value that cannot be converted becomes 0.0 instead of failing.
             */
            fun parse(node: ObjectNode) = SetPlaybackRate(idOf(node), node.required("playbackRate", "SetPlaybackRate").asDouble())
        }
    }

    class SetVolume(ttsSynthesizerId: Int, val volume: Double) : TtsIncomingNotification(TYPE, ttsSynthesizerId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeNumberField("volume", volume)
        }

        companion object {
            const val TYPE = "ITtsSetVolumeNotification"

            fun parse(node: ObjectNode) = SetVolume(idOf(node), node.required("volume", "SetVolume").asDouble())
        }
    }

    companion object {
        /**
         * Shared by every subtype's parse; asInt truncates a fractional value, so 2.9 gives 2, and
         * turns a non-numeric value into 0.
         */
        private fun idOf(node: ObjectNode) = node.required("ttsSynthesizerId", "TtsIncomingNotification").asInt()
    }
}
