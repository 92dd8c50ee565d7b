/*
 * Carries a reading session's publication id and user token, written and read as two string
 * fields.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.required

/**
 * The reading session of one publication: its id (the product's catalogue id) and the reader's
 * token.
 */
data class ReadingSessionOptions(
    val publicationId: String,
    val userToken: String,
) {
    fun serialize(generator: JsonGenerator) {
        generator.writeStringField("publicationId", publicationId)
        generator.writeStringField("userToken", userToken)
    }

    companion object {
        /**
         * Both fields are fetched with required and read with asText, so a numeric publicationId
         * arrives as its text: 42 becomes "42".
         */
        fun parse(node: ObjectNode) = ReadingSessionOptions(
            node.required("publicationId", "ReadingSessionOptions").asText(),
            node.required("userToken", "ReadingSessionOptions").asText(),
        )
    }
}
