/*
 * Models the synthesizer's progress reports to the page about one utterance, each subtype pairing
 * a serialize override with a companion parse over the same field names. Every message carries
 * ttsId and utteranceIndex, written by the base serialize before a subtype appends its own fields.
 * Each parse reads those two keys itself rather than through a shared helper. A boundary report
 * may leave the word length unknown, which travels as an explicit JSON null.
 */
package com.telnetro.nativebridge.message.tts

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.required

/** What the synthesizer [ttsId] reports to the page about the utterance [utteranceIndex]. */
sealed class TtsOutgoingNotification(type: String, val ttsId: Int, val utteranceIndex: Int) : NativeBridgeMessage(type) {
    /**
     * Must run inside an already opened JSON object; subtypes call it before writing their own
     * fields, so ttsId and utteranceIndex always follow the base message fields.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        generator.writeNumberField("ttsId", ttsId)
        generator.writeNumberField("utteranceIndex", utteranceIndex)
    }

    /** A word starts at [charIndex], [wordLength] characters long when known. */
    class OnUtteranceBoundary(ttsId: Int, utteranceIndex: Int, val charIndex: Int, val wordLength: Int?) :
        TtsOutgoingNotification(TYPE, ttsId, utteranceIndex) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeNumberField("charIndex", charIndex)
            // Writes an explicit null instead of omitting the key, so "wordLength" is always
            // present for parse, which reads it through required; for example, charIndex 12 with
            // an unknown length gives "charIndex":12,"wordLength":null.
            if (wordLength != null) generator.writeNumberField("wordLength", wordLength) else generator.writeNullField("wordLength")
        }

        /**
         * takeUnless turns a JSON null into a Kotlin null before asInt runs, so an unknown length
         * is not read as 0, while a number such as 5 stays 5.
         */
        companion object {
            const val TYPE = "ITtsOnUtteranceBoundaryNotification"

            fun parse(node: ObjectNode) = OnUtteranceBoundary(
                node.required("ttsId", "OnUtteranceBoundary").asInt(),
                node.required("utteranceIndex", "OnUtteranceBoundary").asInt(),
                node.required("charIndex", "OnUtteranceBoundary").asInt(),
                node.required("wordLength", "OnUtteranceBoundary").takeUnless { it.isNull }?.asInt(),
            )
        }
    }

    /**
     * Carries only the shared ids; OnUtterancePaused below has the same shape and differs only in
     * its TYPE.
     */
    class OnUtteranceEnd(ttsId: Int, utteranceIndex: Int) : TtsOutgoingNotification(TYPE, ttsId, utteranceIndex) {
        companion object {
            const val TYPE = "ITtsOnUtteranceEndNotification"

            fun parse(node: ObjectNode) = OnUtteranceEnd(
                node.required("ttsId", "OnUtteranceEnd").asInt(),
                node.required("utteranceIndex", "OnUtteranceEnd").asInt(),
            )
        }
    }

    /**
     * errorMessage is written as a JSON string and read back with asText, so a non-text value in
     * that field, such as 5, comes back as its text form "5".
     */
    class OnUtteranceError(ttsId: Int, utteranceIndex: Int, val errorMessage: String) : TtsOutgoingNotification(TYPE, ttsId, utteranceIndex) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeStringField("errorMessage", errorMessage)
        }

        companion object {
            const val TYPE = "ITtsOnUtteranceErrorNotification"

            fun parse(node: ObjectNode) = OnUtteranceError(
                node.required("ttsId", "OnUtteranceError").asInt(),
                node.required("utteranceIndex", "OnUtteranceError").asInt(),
                node.required("errorMessage", "OnUtteranceError").asText(),
            )
        }
    }

    class OnUtterancePaused(ttsId: Int, utteranceIndex: Int) : TtsOutgoingNotification(TYPE, ttsId, utteranceIndex) {
        companion object {
            const val TYPE = "ITtsOnUtterancePausedNotification"

            fun parse(node: ObjectNode) = OnUtterancePaused(
                node.required("ttsId", "OnUtterancePaused").asInt(),
                node.required("utteranceIndex", "OnUtterancePaused").asInt(),
            )
        }
    }
}
