/*
 * Carries one text-to-speech utterance, with its numeric id, a character offset and its
 * localizable text, and moves it to and from Jackson JSON. serialize emits charOffset, id and a
 * nested text object inside an object the caller opens, and parse rebuilds the same shape, failing
 * with IOException on any missing key.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.base.LocalizableString
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public data class TtsUtteranceData(
    /**
     * The character offset in the TTS utterance.
     */
    public val charOffset: Int,
    /**
     * The id for the TTS utterance.
     */
    public val id: Int,
    /**
     * The text in the TTS utterance.
     */
    public val text: LocalizableString,
) {
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("charOffset")
        generator.writeNumber(
            this.charOffset,
        )
        generator.writeFieldName("id")
        generator.writeNumber(
            this.id,
        )
        generator.writeFieldName("text")
        // The nested object is opened and closed here around what LocalizableString.serialize
        // writes, so text comes out as a JSON object, which parse later requires.
        generator.writeStartObject()
        this.text.serialize(generator)
        generator.writeEndObject()
    }

    public companion object {
        public fun parse(node: ObjectNode): TtsUtteranceData {
            val charOffsetValueNode = node.get("charOffset")
            if (charOffsetValueNode == null) {
                throw IOException("JsonParser: Property missing when parsing TtsUtteranceData: 'charOffset'")
            }
            // asInt does not reject non-integer numbers, so 12.9 becomes 12.
            val charOffsetValue = charOffsetValueNode.asInt()

            val idValueNode = node.get("id")
            if (idValueNode == null) {
                throw IOException("JsonParser: Property missing when parsing TtsUtteranceData: 'id'")
            }
            val idValue = idValueNode.asInt()

            val textValueNode = node.get("text")
            if (textValueNode == null) {
                throw IOException("JsonParser: Property missing when parsing TtsUtteranceData: 'text'")
            }
            // The type check lets the smart cast hand an ObjectNode to LocalizableString.parse; a
            // string or array here fails with the offending node in the message.
            if (textValueNode !is ObjectNode) {
                throw IOException("JsonParser: Expected an object when parsing LocalizableString. Actual: ${textValueNode}")
            }

            val textValue = LocalizableString.parse(textValueNode)

            return TtsUtteranceData(
                charOffsetValue,
                idValue,
                textValue,
            )
        }
    }
}
