/*
 * Maps the timeline units to and from the JSON strings the engine uses: serialize writes the
 * constant's string value, and parse looks it up again in a map built on first use.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * The unit a content position timeline counts in.
 */
enum class ContentPositionTimelineUnit(val `value`: String) {
    CHARACTERS("CHARACTERS"),
    DOCUMENTS("DOCUMENTS"),
    PAGES("PAGES"),
    WORDS("WORDS");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, ContentPositionTimelineUnit> by lazy { values().associateBy { it.value } }

        /**
         * The lookup is exact and case-sensitive, so "WORDS" gives WORDS while "words" throws an
         * IOException that quotes the node.
         */
        fun parse(node: JsonNode): ContentPositionTimelineUnit =
            valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for ContentPositionTimelineUnit: '" + node + "'")
    }
}
