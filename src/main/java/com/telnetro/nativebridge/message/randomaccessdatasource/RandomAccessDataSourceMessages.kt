/*
 * Defines the byte-fetch exchange between the page and a data source held on this side. The page
 * asks for a byte range of a source by id, and the answer returns those bytes as Base64 text. Both
 * message classes write the base fields first through super.serialize and rebuild themselves from
 * an ObjectNode in their companion parse.
 */
package com.telnetro.nativebridge.message.randomaccessdatasource

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.required

/** The page's requests for bytes of a registered data source. */
sealed class RandomAccessDataSourceIncomingRequest(type: String) : NativeBridgeMessage(type) {
    /** Bytes [start] (inclusive) to [end] (exclusive) of the source [sourceId]. */
    class Fetch(val sourceId: Int, val start: Long, val end: Long) : RandomAccessDataSourceIncomingRequest(TYPE) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeNumberField("sourceId", sourceId)
            generator.writeNumberField("start", start)
            generator.writeNumberField("end", end)
        }

        companion object {
            const val TYPE = "IRandomAccessDataSourceFetchRequest"

            /**
             * start and end are read with asLong, so offsets beyond Int.MAX_VALUE, about 2 GiB,
             * survive; start 1024 with end 2048 spans 1024 bytes.
             */
            fun parse(node: ObjectNode) = Fetch(
                node.required("sourceId", "Fetch").asInt(),
                node.required("start", "Fetch").asLong(),
                node.required("end", "Fetch").asLong(),
            )
        }
    }
}

/** The answers to RandomAccessDataSourceIncomingRequests. */
sealed class RandomAccessDataSourceOutgoingResponse(type: String) : NativeBridgeMessage(type) {
    /** The fetched bytes, Base64 without line breaks. */
    class Fetch(val arrayBuffer: String) : RandomAccessDataSourceOutgoingResponse(TYPE) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // Base64 grows the payload by a third: every 3 bytes become 4 characters, so a
            // 1024-byte range is sent as 1368 characters, padding included.
            generator.writeStringField("arrayBuffer", arrayBuffer)
        }

        companion object {
            const val TYPE = "IRandomAccessDataSourceFetchResponse"

            fun parse(node: ObjectNode) = Fetch(node.required("arrayBuffer", "Fetch").asText())
        }
    }
}
