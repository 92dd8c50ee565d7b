/*
 * Maps each spread behavior to its JSON string and back. serialize writes only the value, so the
 * caller writes the field name first.
 */
package com.telnetro.core.publication.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * When two pages are shown side by side.
 */
enum class SyntheticSpreadBehavior(val `value`: String) {
    AUTO("auto"),
    NONE("none"),
    LANDSCAPE("landscape"),
    BOTH("both");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, SyntheticSpreadBehavior> by lazy { values().associateBy { it.value } }

        /**
         * The lookup is case-sensitive. Any text that is not one of the four values throws
         * IOException quoting the node.
         */
        fun parse(node: JsonNode): SyntheticSpreadBehavior =
            valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for SyntheticSpreadBehavior: '" + node + "'")
    }
}
