package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * Where the first page of a spread goes unless the publication says.
 */
enum class ReaderViewOptionsDefaultStartPageSpreadSlot(val `value`: String) {
    AUTO("auto"),
    LEFT("left"),
    RIGHT("right"),
    CENTER("center");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, ReaderViewOptionsDefaultStartPageSpreadSlot> by lazy { values().associateBy { it.value } }

        fun parse(node: JsonNode): ReaderViewOptionsDefaultStartPageSpreadSlot =
            valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for ReaderViewOptionsDefaultStartPageSpreadSlot: '" + node + "'")
    }
}
