/*
 * Lists the objectType tags of engine event data and converts them to and from JSON. serialize
 * writes only the string value, so a caller such as ReaderViewEngineEventData.serialize must write
 * the field name first.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * The kind of object an engine event's data is, written as its objectType.
 */
enum class EngineEventDataObjectType(val `value`: String) {
    MOUSE_ENGINE_EVENT("MOUSE_ENGINE_EVENT"),
    POINTER_ENGINE_EVENT("POINTER_ENGINE_EVENT"),
    KEYBOARD_ENGINE_EVENT("KEYBOARD_ENGINE_EVENT"),
    ACTIVE_GESTURE_TYPE_CHANGED_ENGINE_EVENT("ACTIVE_GESTURE_TYPE_CHANGED_ENGINE_EVENT"),
    NAVIGATION_INTENT_ENGINE_EVENT("NAVIGATION_INTENT_ENGINE_EVENT"),
    NAVIGATION_STARTED_ENGINE_EVENT("NAVIGATION_STARTED_ENGINE_EVENT"),
    NAVIGATION_ENDED_ENGINE_EVENT("NAVIGATION_ENDED_ENGINE_EVENT"),
    RENDERER_SCROLL_ENGINE_EVENT("RENDERER_SCROLL_ENGINE_EVENT"),
    SELECTION_CHANGED_ENGINE_EVENT("SELECTION_CHANGED_ENGINE_EVENT"),
    LICENSE_ENGINE_EVENT("LICENSE_ENGINE_EVENT");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        /**
         * Built once from values() on first use, keyed by value, and reused by every later parse.
         */
        private val valueMapper: Map<String, EngineEventDataObjectType> by lazy { values().associateBy { it.value } }

        /**
         * Matches the node's text exactly: "KEYBOARD_ENGINE_EVENT" gives KEYBOARD_ENGINE_EVENT,
         * and any other text throws an IOException with the node in the message.
         */
        fun parse(node: JsonNode): EngineEventDataObjectType =
            valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for EngineEventDataObjectType: '" + node + "'")
    }
}
