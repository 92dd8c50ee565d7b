/*
 * Carries the PDF reader's rendering, locator, clipboard and context-menu settings and converts
 * them to and from JSON. serialize appends the fields into an object the caller has opened and
 * hands clipboard options to their own serializer inside a nested object. parse rebuilds the
 * options from an ObjectNode. Each parse branch repeats the constructor default for a missing
 * field, so changing a default means changing it in both places to keep parsing and construction
 * in agreement.
 */
package com.telnetro.readingsystem.formatadapter.pdf

import com.telnetro.readingsystem.base.ReaderPublicationClipboardOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public data class PdfReaderPublicationOptions(

    /**
     * When rendering to a Canvas, this option can be used to increase the quality of the rendered PDF
     *
     * Defaults to 1.1.
     *
     */
    public val highResScaleThreshold: Double = 1.1,

    /**
     * The maximum number of pixels of the canvas used when rendering.
     *
     * Defaults to 8388608.
     *
     */
    public val maxCanvasPixels: Int = 8388608,

    /**
     * Additional locator URLs that can be used to resolve internal PDF URLs.
     *
     */
    public val additionalLocatorUrls: List<String> = listOf(),

    /**
     * Clipboard options for the publication.
     *
     */
    public val clipboardOptions: ReaderPublicationClipboardOptions = ReaderPublicationClipboardOptions(),

    /**
     * Manually set a locator URL to use in order to resolve internal PDF URLs.
     *
     */
    public val defaultLocatorUrl: String? = null,

    /**
     * Whether the default context menu should be prevented.
     *
     * Defaults to `false`.
     *
     */
    public val preventDefaultContextMenu: Boolean = false

) {

    /**
     * Emits fields in declaration order with no enclosing braces; defaultLocatorUrl is the only
     * field that can be skipped.
     */
    @Throws(IOException::class)
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("highResScaleThreshold")
        generator.writeNumber(highResScaleThreshold)

        generator.writeFieldName("maxCanvasPixels")
        generator.writeNumber(maxCanvasPixels)

        generator.writeFieldName("additionalLocatorUrls")
        generator.writeStartArray()
        additionalLocatorUrls.forEach {
            generator.writeString(it)
        }
        generator.writeEndArray()

        generator.writeFieldName("clipboardOptions")
        // Clipboard options write their fields bare, so the nested object is opened and closed
        // here, matching the ObjectNode check in parse.
        generator.writeStartObject()
        run {
            clipboardOptions.serialize(generator)
        }
        generator.writeEndObject()

        // A null URL is left out rather than written as JSON null; parse reads a missing field
        // back as null, so the round trip keeps it null.
        if (defaultLocatorUrl != null) {
            generator.writeFieldName("defaultLocatorUrl")
            generator.writeString(defaultLocatorUrl)
        }

        generator.writeFieldName("preventDefaultContextMenu")
        generator.writeBoolean(preventDefaultContextMenu)
    }

    public companion object {
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): PdfReaderPublicationOptions {
            return PdfReaderPublicationOptions(
                highResScaleThreshold = run {
                    val highResScaleThresholdNode = node.get("highResScaleThreshold")
                    // Jackson's asDouble gives 0.0 for a value that is present but not numeric, so
                    // only an absent field gets 1.1; for {"highResScaleThreshold": 2} the result
                    // is 2.0.
                    if (highResScaleThresholdNode == null) 1.1 else highResScaleThresholdNode.asDouble()
                },

                maxCanvasPixels = run {
                    val maxCanvasPixelsNode = node.get("maxCanvasPixels")
                    // The same pattern applies here: {"maxCanvasPixels": 4096} gives 4096, while a
                    // missing field keeps 8388608.
                    if (maxCanvasPixelsNode == null) 8388608 else maxCanvasPixelsNode.asInt()
                },

                additionalLocatorUrls = run {
                    val additionalLocatorUrlsNode = node.get("additionalLocatorUrls")
                    if (additionalLocatorUrlsNode != null) additionalLocatorUrlsNode.map {
                        it.asText()
                    } else listOf()
                },

                clipboardOptions = run {
                    val n = node.get("clipboardOptions")
                    if (n == null) ReaderPublicationClipboardOptions() else {
                        // A clipboardOptions value that is not an object aborts the parse with an
                        // IOException naming the node.
                        if (n !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing ReaderPublicationClipboardOptions. Actual: " + n)
                        ReaderPublicationClipboardOptions.parse(n)
                    }
                },

                defaultLocatorUrl = run {
                    val defaultLocatorUrlNode = node.get("defaultLocatorUrl")
                    if (defaultLocatorUrlNode != null) {
                        defaultLocatorUrlNode.asText()
                    } else {
                        null
                    }
                },

                preventDefaultContextMenu = run {
                    val preventDefaultContextMenuNode = node.get("preventDefaultContextMenu")
                    if (preventDefaultContextMenuNode == null) false else preventDefaultContextMenuNode.asBoolean()
                }
            )
        }
    }
}
