/*
 * Builds the message that has the page draw annotations in a layer, and reads it back from JSON.
 * Each annotation pairs an id with a locator. Serialization nests the annotations as objects
 * inside an array, and parsing rejects any element that is not an object.
 */
package com.telnetro.nativebridge.message.annotationlayer

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.required
import com.telnetro.nativebridge.message.requiredObject
import java.io.IOException

/** Notifications to the page about the annotations of a layer. */
sealed class AnnotationLayerOutgoingNotification(type: String) : NativeBridgeMessage(type) {
    /** Draws [annotations] in the layer [offset]. */
    class CreateViewAnnotations(
        val offset: Int,
        val annotations: List<ViewAnnotationDef>,
    ) : AnnotationLayerOutgoingNotification(TYPE) {
        /**
         * After the base type field, each annotation goes into its own object, whose fields
         * ViewAnnotationDef.serialize writes.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeNumberField("offset", offset)
            generator.writeFieldName("annotations")
            generator.writeStartArray()
            annotations.forEach {
                generator.writeStartObject()
                it.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        }

        companion object {
            /**
             * The registry key under which NativeBridgeEnvelope.parse finds this parser.
             */
            const val TYPE = "IAnnotationLayerCreateViewAnnotationsNotification"

            fun parse(node: ObjectNode) = CreateViewAnnotations(
                node.required("offset", "CreateViewAnnotations").asInt(),
                node.required("annotations", "CreateViewAnnotations").map {
                    // An element that is not an object throws IOException. A missing annotations
                    // key fails earlier, in required.
                    ViewAnnotationDef.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing ViewAnnotationDef. Actual: $it"))
                },
            )
        }
    }
}

/** One annotation to draw: its id in the layer and the part of the publication it covers. */
data class ViewAnnotationDef(val id: Int, val locator: SimpleLocatorData) {
    /**
     * Writes only the fields, with the locator nested as its own object.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeNumberField("id", id)
        generator.writeFieldName("locator")
        generator.writeStartObject()
        locator.serialize(generator)
        generator.writeEndObject()
    }

    companion object {
        /**
         * Both id and locator are required, and locator must be an object.
         */
        fun parse(node: ObjectNode) = ViewAnnotationDef(
            node.required("id", "ViewAnnotationDef").asInt(),
            SimpleLocatorData.parse(node.requiredObject("locator", "ViewAnnotationDef", "SimpleLocatorData")),
        )
    }
}
