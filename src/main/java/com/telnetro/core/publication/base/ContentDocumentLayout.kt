/*
 * Maps each layout to its JSON string and back. serialize writes a bare value, so the caller
 * writes the field name first.
 */
package com.telnetro.core.publication.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * How a content document is laid out: reflowed or with a fixed layout.
 */
enum class ContentDocumentLayout(val `value`: String) {
    REFLOWABLE("reflowable"),
    PRE_PAGINATED("pre-paginated");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, ContentDocumentLayout> by lazy { values().associateBy { it.value } }

        /**
         * Matches the node's text exactly, case included. Anything else throws IOException quoting
         * the node.
         */
        fun parse(node: JsonNode): ContentDocumentLayout =
            valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for ContentDocumentLayout: '" + node + "'")
    }
}
