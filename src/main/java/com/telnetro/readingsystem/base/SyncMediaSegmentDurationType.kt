/*
 * Converts a segment's duration kind to and from its JSON string: serialize writes the constant's
 * value, and parse looks the node's text up in a map from value to constant that is built once, on
 * first use.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * Whether a segment's duration is known or estimated.
 */
enum class SyncMediaSegmentDurationType(val `value`: String) {
    FIXED("FIXED"),
    ESTIMATED("ESTIMATED");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, SyncMediaSegmentDurationType> by lazy { values().associateBy { it.value } }

        /**
         * Text that matches neither value throws IOException, and the message quotes the whole
         * node.
         */
        fun parse(node: JsonNode): SyncMediaSegmentDurationType =
            valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for SyncMediaSegmentDurationType: '" + node + "'")
    }
}
