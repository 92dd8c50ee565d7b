/*
 * Carries an error answer's kind and text. It writes the base type field, then message, and parses
 * both back as required properties.
 */
package com.telnetro.nativebridge.message

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * The data of a RESPONSE_ERROR envelope: [type] is the error's kind ("undefined" from this side)
 * and [message] its text.
 */
class NativeBridgeErrorResponse(type: String, val message: String) : NativeBridgeMessage(type) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        generator.writeStringField("message", message)
    }

    companion object {
        /**
         * A missing type or message throws the parsers' IOException.
         */
        fun parse(node: ObjectNode): NativeBridgeErrorResponse = NativeBridgeErrorResponse(
            node.required("type", "NativeBridgeErrorResponse").asText(),
            node.required("message", "NativeBridgeErrorResponse").asText(),
        )
    }
}
