/*
 * Carries the source URL of a media element and writes or reads it as a single src string field.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.required

/** The media element (image, audio, video) an input event happened on: its source URL. */
data class EngineEventMediaResourceData(val src: String) {
    fun serialize(generator: JsonGenerator) {
        generator.writeStringField("src", src)
    }

    companion object {
        /**
         * The src field is fetched through required, with this class named as owner, then read as
         * text.
         */
        fun parse(node: ObjectNode) = EngineEventMediaResourceData(node.required("src", "EngineEventMediaResourceData").asText())
    }
}
