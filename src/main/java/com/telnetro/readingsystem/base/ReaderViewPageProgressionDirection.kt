/*
 * Gives the two page progression directions and converts them to and from the lowercase JSON
 * strings "ltr" and "rtl".
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * The direction pages follow each other.
 */
enum class ReaderViewPageProgressionDirection(val `value`: String) {
    LTR("ltr"),
    RTL("rtl");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, ReaderViewPageProgressionDirection> by lazy { values().associateBy { it.value } }

        /**
         * Uppercase input such as "RTL" does not match and throws an IOException quoting the node.
         */
        fun parse(node: JsonNode): ReaderViewPageProgressionDirection =
            valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for ReaderViewPageProgressionDirection: '" + node + "'")
    }
}
