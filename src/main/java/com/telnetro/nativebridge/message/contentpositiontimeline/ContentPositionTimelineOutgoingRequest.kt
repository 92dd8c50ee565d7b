/*
 * Builds the queries the native side sends to the page about the position timeline of one
 * document, identified by documentOrder, and reads them back from JSON. The base class writes
 * documentOrder after the base message fields. Each subclass calls super.serialize first and then
 * appends its own keys, so every request carries the base fields, then documentOrder, then its
 * arguments, in that order. The three locator-based queries share the LocatorRequest layer for
 * writing, and the companion helpers documentOrderOf and locatorOf for reading.
 */
package com.telnetro.nativebridge.message.contentpositiontimeline

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.required
import com.telnetro.nativebridge.message.requiredObject
import com.telnetro.nativebridge.message.writeObject

/**
 * Requests to the page about the content position timeline of the document at [documentOrder];
 * each is answered by the ContentPositionTimelineIncomingResponse of the same name.
 */
sealed class ContentPositionTimelineOutgoingRequest(type: String, val documentOrder: Int) : NativeBridgeMessage(type) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        generator.writeNumberField("documentOrder", documentOrder)
    }

    /** The locator at [rangeOffset] on the timeline. */
    class FetchLocator(documentOrder: Int, val rangeOffset: Int) : ContentPositionTimelineOutgoingRequest(TYPE, documentOrder) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeNumberField("rangeOffset", rangeOffset)
        }

        companion object {
            const val TYPE = "IContentPositionTimelineFetchLocatorRequest"

            /**
             * Fields are looked up by name, so their order in the incoming JSON does not matter;
             * asInt turns a non-numeric value into 0 and truncates a fraction, so 7.8 becomes 7.
             */
            fun parse(node: ObjectNode) = FetchLocator(
                node.required("documentOrder", "FetchLocator").asInt(),
                node.required("rangeOffset", "FetchLocator").asInt(),
            )
        }
    }

    /** The locator covering [rangeLength] from [rangeOffset] on the timeline. */
    class FetchLocatorAsRange(documentOrder: Int, val rangeOffset: Int, val rangeLength: Int) :
        ContentPositionTimelineOutgoingRequest(TYPE, documentOrder) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // rangeLength follows rangeOffset; for example, offset 100 with length 20 asks for the
            // locator spanning the 20 timeline units that start at 100.
            generator.writeNumberField("rangeOffset", rangeOffset)
            generator.writeNumberField("rangeLength", rangeLength)
        }

        companion object {
            const val TYPE = "IContentPositionTimelineFetchLocatorAsRangeRequest"

            fun parse(node: ObjectNode) = FetchLocatorAsRange(
                node.required("documentOrder", "FetchLocatorAsRange").asInt(),
                node.required("rangeOffset", "FetchLocatorAsRange").asInt(),
                node.required("rangeLength", "FetchLocatorAsRange").asInt(),
            )
        }
    }

    /** A request about a [locator]: its span, whether it overlaps the document, or its position. */
    sealed class LocatorRequest(type: String, documentOrder: Int, val locator: SimpleLocatorData) :
        ContentPositionTimelineOutgoingRequest(type, documentOrder) {
        /**
         * FetchTimelineRange, IntersectsLocator and FetchTimelinePosition inherit this method, so
         * each writes the base fields, documentOrder and locator and nothing else; only their TYPE
         * differs.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeObject("locator") { locator.serialize(it) }
        }
    }

    class FetchTimelineRange(documentOrder: Int, locator: SimpleLocatorData) : LocatorRequest(TYPE, documentOrder, locator) {
        companion object {
            const val TYPE = "IContentPositionTimelineFetchTimelineRangeRequest"

            fun parse(node: ObjectNode) = FetchTimelineRange(documentOrderOf(node), locatorOf(node))
        }
    }

    class IntersectsLocator(documentOrder: Int, locator: SimpleLocatorData) : LocatorRequest(TYPE, documentOrder, locator) {
        companion object {
            const val TYPE = "IContentPositionTimelineIntersectsLocatorRequest"

            fun parse(node: ObjectNode) = IntersectsLocator(documentOrderOf(node), locatorOf(node))
        }
    }

    class FetchTimelinePosition(documentOrder: Int, locator: SimpleLocatorData) : LocatorRequest(TYPE, documentOrder, locator) {
        companion object {
            const val TYPE = "IContentPositionTimelineFetchTimelinePositionRequest"

            fun parse(node: ObjectNode) = FetchTimelinePosition(documentOrderOf(node), locatorOf(node))
        }
    }

    companion object {
        /**
         * Passes ContentPositionTimelineOutgoingRequest as the owner name for all three locator
         * queries, whereas FetchLocator and FetchLocatorAsRange pass their own names to required.
         */
        private fun documentOrderOf(node: ObjectNode) = node.required("documentOrder", "ContentPositionTimelineOutgoingRequest").asInt()

        /**
         * requiredObject is asked for an object of type SimpleLocatorData under locator, and
         * SimpleLocatorData.parse then builds the value from it.
         */
        private fun locatorOf(node: ObjectNode) =
            SimpleLocatorData.parse(node.requiredObject("locator", "ContentPositionTimelineOutgoingRequest", "SimpleLocatorData"))
    }
}
