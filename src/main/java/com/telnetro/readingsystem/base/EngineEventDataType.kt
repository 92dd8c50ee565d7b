/*
 * Lists the event type names and converts them to and from JSON strings; input events use
 * lowercase names like DOM event names.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * The event an engine event's data reports (the DOM event type for input events).
 */
enum class EngineEventDataType(val `value`: String) {
    /**
     * parse matches and serialize writes the lowercase value, not the constant name.
     */
    CLICK("click"),
    DBLCLICK("dblclick"),
    CONTEXTMENU("contextmenu"),
    MOUSEDOWN("mousedown"),
    MOUSEUP("mouseup"),
    MOUSEMOVE("mousemove"),
    POINTERDOWN("pointerdown"),
    POINTERUP("pointerup"),
    POINTERMOVE("pointermove"),
    POINTERCANCEL("pointercancel"),
    KEYDOWN("keydown"),
    KEYUP("keyup"),
    SCROLLEND("scrollend"),
    SELECTIONCHANGE("selectionchange"),
    GESTURE("gesture"),
    NAVIGATION("navigation"),
    LICENSE("license");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, EngineEventDataType> by lazy { values().associateBy { it.value } }

        /**
         * Matching is case-sensitive: "click" gives CLICK, but "CLICK" or "Click" throws an
         * IOException naming the node.
         */
        fun parse(node: JsonNode): EngineEventDataType =
            valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for EngineEventDataType: '" + node + "'")
    }
}
