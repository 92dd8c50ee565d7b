/*
 * Tells whether the reader view is in step with the synchronized media and converts that state to
 * and from uppercase JSON strings.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * Whether the reader view shows what the synchronized media plays.
 */
enum class SyncMediaReaderViewSynchronizationState(val `value`: String) {
    SYNCHRONIZED("SYNCHRONIZED"),
    UNSYNCHRONIZED("UNSYNCHRONIZED");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, SyncMediaReaderViewSynchronizationState> by lazy { values().associateBy { it.value } }

        /**
         * "SYNCHRONIZED" and "UNSYNCHRONIZED" parse; lowercase or other text throws an IOException
         * with the node.
         */
        fun parse(node: JsonNode): SyncMediaReaderViewSynchronizationState =
            valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for SyncMediaReaderViewSynchronizationState: '" + node + "'")
    }
}
