/*
 * Maps each spread slot to its JSON string and back. serialize writes a bare value after the
 * caller's field name.
 */
package com.telnetro.core.publication.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * The slot of a page in a two-page spread.
 */
enum class PageSpreadSlot(val `value`: String) {
    AUTO("auto"),
    LEFT("left"),
    RIGHT("right"),
    CENTER("center");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, PageSpreadSlot> by lazy { values().associateBy { it.value } }

        /**
         * An unknown or differently cased value throws IOException naming the node.
         */
        fun parse(node: JsonNode): PageSpreadSlot =
            valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for PageSpreadSlot: '" + node + "'")
    }
}
