/*
 * Holds a reader view's state and converts it to and from JSON. serialize writes the optional
 * reading position, the transform, the visible pages and the visible range as fields only, in that
 * order, and leaves the enclosing object's start and end to the caller. parse reads the same four
 * fields back.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.nullableObject
import com.telnetro.nativebridge.message.required
import com.telnetro.nativebridge.message.requiredObject
import com.telnetro.nativebridge.message.writeObject
import java.io.IOException

/**
 * What a reader view shows: the reading position (null before the first page is laid out), its
 * zoom and pan, the visible pages and the range they cover.
 */
data class ReaderViewStateData(
    val readingPosition: SimpleLocatorData?,
    val activeTransform: TransformData,
    val visiblePages: List<VisiblePageData>,
    val visibleRange: SimpleLocatorData,
) {
    fun serialize(generator: JsonGenerator) {
        // A null position is written as an explicit null field rather than left out, so the key is
        // always present.
        if (readingPosition != null) {
            generator.writeObject("readingPosition") { readingPosition.serialize(it) }
        } else {
            generator.writeNullField("readingPosition")
        }
        generator.writeObject("activeTransform") { activeTransform.serialize(it) }
        generator.writeFieldName("visiblePages")
        generator.writeStartArray()
        // Each page gets its own object wrapped around its fields, so two visible pages give an
        // array of two objects.
        visiblePages.forEach { page ->
            generator.writeStartObject()
            page.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
        generator.writeObject("visibleRange") { visibleRange.serialize(it) }
    }

    companion object {
        fun parse(node: ObjectNode) = ReaderViewStateData(
            node.nullableObject("readingPosition", "ReaderViewStateData", "SimpleLocatorData")?.let { SimpleLocatorData.parse(it) },
            TransformData.parse(node.requiredObject("activeTransform", "ReaderViewStateData", "TransformData")),
            node.required("visiblePages", "ReaderViewStateData").map {
                // Any array element that is not a JSON object stops the whole parse with an
                // IOException quoting that element.
                VisiblePageData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing VisiblePageData. Actual: $it"))
            },
            SimpleLocatorData.parse(node.requiredObject("visibleRange", "ReaderViewStateData", "SimpleLocatorData")),
        )
    }
}
