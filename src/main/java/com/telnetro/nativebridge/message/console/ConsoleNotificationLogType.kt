/*
 * Maps each console call to its JSON string and back. serialize writes a bare value, so the caller
 * writes the field name.
 */
package com.telnetro.nativebridge.message.console

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * The console call that logged a message in the page (onerror: an uncaught error).
 */
enum class ConsoleNotificationLogType(val `value`: String) {
    ERROR("error"),
    ONERROR("onerror"),
    WARN("warn"),
    INFO("info"),
    LOG("log"),
    DEBUG("debug");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        /**
         * Built on first use from each constant's value. Strings must match exactly, case
         * included, or parse throws IOException.
         */
        private val valueMapper: Map<String, ConsoleNotificationLogType> by lazy { values().associateBy { it.value } }

        fun parse(node: JsonNode): ConsoleNotificationLogType =
            valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for ConsoleNotificationLogType: '" + node + "'")
    }
}
