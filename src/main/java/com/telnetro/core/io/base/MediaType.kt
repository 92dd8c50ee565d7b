/*
 * serialize writes only the bare string, so it must be called where a value is expected, not a
 * field name; parse takes asText of any node.
 */
package com.telnetro.core.io.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode

/** A media type string such as "font/woff2", written as a plain JSON string. */
data class MediaType(val value: String) {
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        fun parse(node: JsonNode): MediaType = MediaType(node.asText())
    }
}
