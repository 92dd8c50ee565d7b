/*
 * Names the ways the reader view can be brought in line with synchronized media and converts them
 * to and from JSON strings; attemptReaderViewSynchronization takes one of them.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * How the reader view follows the synchronized media.
 */
enum class SyncMediaReaderViewSynchronizationMethod(val `value`: String) {
    NAVIGATE("NAVIGATE"),
    NAVIGATE_IF_OUTSIDE("NAVIGATE_IF_OUTSIDE");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, SyncMediaReaderViewSynchronizationMethod> by lazy { values().associateBy { it.value } }

        /**
         * Exact match: "NAVIGATE_IF_OUTSIDE" parses, while "navigate" throws an IOException
         * quoting the node.
         */
        fun parse(node: JsonNode): SyncMediaReaderViewSynchronizationMethod =
            valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for SyncMediaReaderViewSynchronizationMethod: '" + node + "'")
    }
}
