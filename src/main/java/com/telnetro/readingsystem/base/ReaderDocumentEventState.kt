/*
 * Tells whether a reader document's event still allows its default action and converts that to and
 * from lowercase JSON strings.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * Whether a reader document's event may still run its default action.
 */
enum class ReaderDocumentEventState(val `value`: String) {
    DEFAULT("default"),
    PREVENTED("prevented");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, ReaderDocumentEventState> by lazy { values().associateBy { it.value } }

        /**
         * Only "default" and "prevented" parse; "DEFAULT" throws an IOException quoting the node.
         */
        fun parse(node: JsonNode): ReaderDocumentEventState =
            valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for ReaderDocumentEventState: '" + node + "'")
    }
}
