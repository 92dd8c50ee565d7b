/*
 * Models the five answers the page sends back to content-position-timeline queries, each a
 * subclass that holds one result: a locator, an integer range, a boolean or a position. On output,
 * each subclass first lets super.serialize write the base message fields for its TYPE, then adds
 * its single key. On input, its companion parse rebuilds it from an ObjectNode. FetchLocator and
 * FetchLocatorAsRange read their locator through the shared locatorOf, which passes each
 * subclass's own name along as the owner.
 */
package com.telnetro.nativebridge.message.contentpositiontimeline

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.core.base.IntegerRange
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.required
import com.telnetro.nativebridge.message.requiredObject
import com.telnetro.nativebridge.message.writeObject

/** The page's answers to the ContentPositionTimelineOutgoingRequests of the same names. */
sealed class ContentPositionTimelineIncomingResponse(type: String) : NativeBridgeMessage(type) {
    /**
     * Holds only the resolved locator; neither the documentOrder nor the rangeOffset of the
     * request is sent back with it.
     */
    class FetchLocator(val locator: SimpleLocatorData) : ContentPositionTimelineIncomingResponse(TYPE) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeObject("locator") { locator.serialize(it) }
        }

        companion object {
            const val TYPE = "IContentPositionTimelineFetchLocatorResponse"

            fun parse(node: ObjectNode) = FetchLocator(locatorOf(node, "FetchLocator"))
        }
    }

    class FetchLocatorAsRange(val locator: SimpleLocatorData) : ContentPositionTimelineIncomingResponse(TYPE) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeObject("locator") { locator.serialize(it) }
        }

        companion object {
            const val TYPE = "IContentPositionTimelineFetchLocatorAsRangeResponse"

            fun parse(node: ObjectNode) = FetchLocatorAsRange(locatorOf(node, "FetchLocatorAsRange"))
        }
    }

    /**
     * IntegerRange.parse receives the nested object found under timelineRange; requiredObject is
     * given the owner name and the expected type name IntegerRange.
     */
    class FetchTimelineRange(val timelineRange: IntegerRange) : ContentPositionTimelineIncomingResponse(TYPE) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeObject("timelineRange") { timelineRange.serialize(it) }
        }

        companion object {
            const val TYPE = "IContentPositionTimelineFetchTimelineRangeResponse"

            fun parse(node: ObjectNode) =
                FetchTimelineRange(IntegerRange.parse(node.requiredObject("timelineRange", "FetchTimelineRange", "IntegerRange")))
        }
    }

    class IntersectsLocator(val result: Boolean) : ContentPositionTimelineIncomingResponse(TYPE) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeBooleanField("result", result)
        }

        companion object {
            const val TYPE = "IContentPositionTimelineIntersectsLocatorResponse"

            /**
             * asBoolean coerces rather than rejects: a JSON true or the text "true" gives true,
             * while JSON null gives false.
             */
            fun parse(node: ObjectNode) = IntersectsLocator(node.required("result", "IntersectsLocator").asBoolean())
        }
    }

    class FetchTimelinePosition(val timelinePosition: Int) : ContentPositionTimelineIncomingResponse(TYPE) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeNumberField("timelinePosition", timelinePosition)
        }

        companion object {
            const val TYPE = "IContentPositionTimelineFetchTimelinePositionResponse"

            /**
             * asInt truncates a fractional number, so 12.9 arrives as 12, and it gives 0 for text
             * that is not a number.
             */
            fun parse(node: ObjectNode) = FetchTimelinePosition(node.required("timelinePosition", "FetchTimelinePosition").asInt())
        }
    }

    companion object {
        /**
         * The owner argument only labels the requiredObject call; the key read is always locator.
         */
        private fun locatorOf(node: ObjectNode, owner: String) =
            SimpleLocatorData.parse(node.requiredObject("locator", owner, "SimpleLocatorData"))
    }
}
