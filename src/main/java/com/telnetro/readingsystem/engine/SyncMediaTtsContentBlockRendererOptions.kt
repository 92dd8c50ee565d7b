/*
 * Converts text-to-speech content block renderer options to and from JSON with Jackson, covering
 * two optional highlight styles and two on/off switches. serialize writes the four fields into a
 * JSON object the caller has already opened. The companion's parse reads an ObjectNode back into a
 * new instance. A value written by serialize parses back to an equal instance, because null
 * annotation options are written as explicit nulls and parse turns those back into null.
 */
package com.telnetro.readingsystem.engine

import com.telnetro.readingsystem.base.ReaderViewAnnotationOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public data class SyncMediaTtsContentBlockRendererOptions(
    public val segmentHighlightAnnotationOptions: ReaderViewAnnotationOptions? = null,
    public val segmentHighlightEnabled: Boolean = true,
    public val wordHighlightAnnotationOptions: ReaderViewAnnotationOptions? = null,
    public val wordHighlightEnabled: Boolean = false
) {
    /**
     * Writes fields only, never the enclosing braces, so the caller must call writeStartObject
     * before this and writeEndObject after it. Field order is fixed: segment options, segment
     * flag, word options, word flag.
     */
    public fun serialize(generator: JsonGenerator) {
        // Nested options get their own braces here, because their serialize also writes bare
        // fields.
        if (segmentHighlightAnnotationOptions != null) {
            generator.writeFieldName("segmentHighlightAnnotationOptions")
            generator.writeStartObject()
            segmentHighlightAnnotationOptions.serialize(generator)
            generator.writeEndObject()
        } else {
            // A null is written as an explicit JSON null rather than left out, so every output has
            // all four keys.
            generator.writeNullField("segmentHighlightAnnotationOptions")
        }
        generator.writeFieldName("segmentHighlightEnabled")
        generator.writeBoolean(segmentHighlightEnabled)
        if (wordHighlightAnnotationOptions != null) {
            generator.writeFieldName("wordHighlightAnnotationOptions")
            generator.writeStartObject()
            wordHighlightAnnotationOptions.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("wordHighlightAnnotationOptions")
        }
        generator.writeFieldName("wordHighlightEnabled")
        generator.writeBoolean(wordHighlightEnabled)
    }

    public companion object {
        /**
         * Builds the instance field by field; a key that is missing falls back to the
         * constructor's default.
         */
        public fun parse(node: ObjectNode): SyncMediaTtsContentBlockRendererOptions {
            // A missing key or a JSON null both give null, an object is parsed, and anything else,
            // such as a string or an array, throws IOException.
            val segmentHighlightAnnotationOptions = node.get("segmentHighlightAnnotationOptions").let { subNode -> if (subNode == null || subNode.isNull) null else if (subNode is ObjectNode) ReaderViewAnnotationOptions.parse(subNode) else throw IOException("JsonParser: Expected an object when parsing ReaderViewAnnotationOptions. Actual: ${subNode}") }
            // Only a missing key falls back to true; a key that is present goes through Jackson's
            // asBoolean.
            val segmentHighlightEnabled = node.get("segmentHighlightEnabled")?.asBoolean() ?: true
            val wordHighlightAnnotationOptions = node.get("wordHighlightAnnotationOptions").let { subNode -> if (subNode == null || subNode.isNull) null else if (subNode is ObjectNode) ReaderViewAnnotationOptions.parse(subNode) else throw IOException("JsonParser: Expected an object when parsing ReaderViewAnnotationOptions. Actual: ${subNode}") }
            val wordHighlightEnabled = node.get("wordHighlightEnabled")?.asBoolean() ?: false
            return SyncMediaTtsContentBlockRendererOptions(
                segmentHighlightAnnotationOptions = segmentHighlightAnnotationOptions,
                segmentHighlightEnabled = segmentHighlightEnabled,
                wordHighlightAnnotationOptions = wordHighlightAnnotationOptions,
                wordHighlightEnabled = wordHighlightEnabled
            )
        }
    }
}
