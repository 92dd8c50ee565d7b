/*
 * Names when a player waits for the reader view and converts those choices to and from JSON
 * strings; SyncMediaPlayer exposes the choice as readerViewSynchronizationWaitBehavior.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * When the player waits for the reader view to catch up.
 */
enum class SyncMediaReaderViewSynchronizationWaitBehavior(val `value`: String) {
    WAIT_ALWAYS("WAIT_ALWAYS"),
    WAIT_OUTSIDE_ADJACENT("WAIT_OUTSIDE_ADJACENT"),
    NEVER_WAIT("NEVER_WAIT");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, SyncMediaReaderViewSynchronizationWaitBehavior> by lazy { values().associateBy { it.value } }

        /**
         * Parsing matches the uppercase value exactly, so "NEVER_WAIT" parses and "never_wait"
         * throws an IOException.
         */
        fun parse(node: JsonNode): SyncMediaReaderViewSynchronizationWaitBehavior =
            valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for SyncMediaReaderViewSynchronizationWaitBehavior: '" + node + "'")
    }
}
