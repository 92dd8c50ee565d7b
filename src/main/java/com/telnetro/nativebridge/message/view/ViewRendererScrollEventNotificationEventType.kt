/*
 * Maps a renderer's scroll phase to and from the JSON string that names it: serialize writes the
 * value, and parse looks it up in a map from each constant's value that is built lazily, the first
 * time it is needed.
 */
package com.telnetro.nativebridge.message.view

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * A renderer's scroll state reported by the view.
 */
enum class ViewRendererScrollEventNotificationEventType(val `value`: String) {
    SCROLL_START("SCROLL_START"),
    SCROLL("SCROLL"),
    SCROLL_END("SCROLL_END");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, ViewRendererScrollEventNotificationEventType> by lazy { values().associateBy { it.value } }

        /**
         * The lookup is exact and case-sensitive: "SCROLL_END" gives SCROLL_END, while
         * "scroll_end" or any other text throws IOException.
         */
        fun parse(node: JsonNode): ViewRendererScrollEventNotificationEventType =
            valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for ViewRendererScrollEventNotificationEventType: '" + node + "'")
    }
}
