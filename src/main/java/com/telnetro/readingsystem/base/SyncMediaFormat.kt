/*
 * Names the two sources a synchronized-media timeline can come from and converts them to and from
 * JSON strings.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * Where a synchronized-media timeline comes from.
 */
enum class SyncMediaFormat(val `value`: String) {
    MEDIA_OVERLAY("MEDIA_OVERLAY"),
    TTS("TTS");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, SyncMediaFormat> by lazy { values().associateBy { it.value } }

        /**
         * Only "MEDIA_OVERLAY" and "TTS" parse; "tts" throws an IOException.
         */
        fun parse(node: JsonNode): SyncMediaFormat =
            valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for SyncMediaFormat: '" + node + "'")
    }
}
