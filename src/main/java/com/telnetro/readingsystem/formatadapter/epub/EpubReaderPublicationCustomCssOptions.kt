/*
 * Holds two lists of CSS strings, one for the start injection point and one for the end, and
 * converts them to and from JSON with Jackson. serialize writes both arrays as fields into an
 * object the caller has already opened, end before start. parse reads them back from an ObjectNode
 * and treats a missing field as an empty list, so default options round-trip to two empty arrays.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Configuration options for the EPUB custom CSS plugin
 *
 * @param injectionPointEnd CSS to inject at the end injection point
 *
 * @param injectionPointStart CSS to inject at the start injection point
 */
public data class EpubReaderPublicationCustomCssOptions(

    public val injectionPointEnd: List<String> = listOf(),

    public val injectionPointStart: List<String> = listOf()

) {

    @Throws(IOException::class)
    public fun serialize(generator: JsonGenerator) {
        // Only field names and values are written here; the caller owns the enclosing
        // writeStartObject and writeEndObject.
        generator.writeFieldName("injectionPointEnd")
        generator.writeStartArray()
        injectionPointEnd.forEach {
            generator.writeString(it)
        }
        generator.writeEndArray()

        generator.writeFieldName("injectionPointStart")
        generator.writeStartArray()
        injectionPointStart.forEach {
            generator.writeString(it)
        }
        generator.writeEndArray()
    }

    public companion object {
        public fun parse(node: ObjectNode): EpubReaderPublicationCustomCssOptions {
            return EpubReaderPublicationCustomCssOptions(
                injectionPointEnd = run {
                    // JsonNode is iterable, so map turns each array element into its text; a
                    // missing field gives null and falls back to an empty list.
                    val injectionPointEndNode = node.get("injectionPointEnd")
                    if (injectionPointEndNode != null) injectionPointEndNode.map {
                        it.asText()
                    } else listOf()
                },

                injectionPointStart = run {
                    val injectionPointStartNode = node.get("injectionPointStart")
                    if (injectionPointStartNode != null) injectionPointStartNode.map {
                        it.asText()
                    } else listOf()
                }
            )
        }
    }
}
