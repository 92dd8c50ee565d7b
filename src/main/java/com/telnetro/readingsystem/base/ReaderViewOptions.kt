/*
 * Holds the reader view's configuration, with a default for each field, and moves it to and from
 * JSON through Jackson. serialize writes the fields into a JSON object the caller has already
 * opened. For each options group it opens a nested object and hands the contents to that group's
 * own serialize. The companion parse reads the same keys back from an ObjectNode and uses the
 * constructor defaults for missing keys, so both sides must keep the same key names.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Immutable settings, so copy() gives changed variants. The two force fields are nullable and
 * default to null; every other field always has a value.
 */
public data class ReaderViewOptions(
    val defaultPageAspectRatio: Double = 0.66666666666,
    val defaultPageProgressionDirection: ReaderViewPageProgressionDirection = ReaderViewPageProgressionDirection.LTR,
    val defaultStartPageSpreadSlot: ReaderViewOptionsDefaultStartPageSpreadSlot = ReaderViewOptionsDefaultStartPageSpreadSlot.AUTO,
    val forcePageAspectRatio: Double? = null,
    val forcePageProgressionDirection: ReaderViewPageProgressionDirection? = null,
    val gestureOptions: ReaderViewGestureOptions = ReaderViewGestureOptions(),
    val pageProgressionTimelineOptions: PageProgressionTimelineOptions = PageProgressionTimelineOptions(),
    val publicationStyleOptions: PublicationStyleOptions = PublicationStyleOptions(),
    val refreshDelayMs: Int = 200,
    val rendererTransitionTimeoutMs: Int = 500,
    val transformManagerOptions: ReaderViewTransformManagerOptions = ReaderViewTransformManagerOptions(),
) {
    /**
     * Writes only field names and values, never the outer braces, so the caller must call
     * writeStartObject before and writeEndObject after. Keys come out in declaration order, and
     * IOException from the generator propagates unchanged.
     */
    @Throws(IOException::class)
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("defaultPageAspectRatio")
        generator.writeNumber(defaultPageAspectRatio)
        generator.writeFieldName("defaultPageProgressionDirection")
        defaultPageProgressionDirection.serialize(generator)
        generator.writeFieldName("defaultStartPageSpreadSlot")
        defaultStartPageSpreadSlot.serialize(generator)
        // A null force value is written as an explicit JSON null rather than left out, so the key
        // is always present. parse then maps that null back to a Kotlin null.
        if (forcePageAspectRatio != null) {
            generator.writeFieldName("forcePageAspectRatio")
            generator.writeNumber(forcePageAspectRatio)
        } else {
            generator.writeNullField("forcePageAspectRatio")
        }
        if (forcePageProgressionDirection != null) {
            generator.writeFieldName("forcePageProgressionDirection")
            forcePageProgressionDirection.serialize(generator)
        } else {
            generator.writeNullField("forcePageProgressionDirection")
        }
        generator.writeFieldName("gestureOptions")
        // The nested serialize, like this one, writes bare fields, so the braces around each group
        // are opened and closed here.
        generator.writeStartObject()
        gestureOptions.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("pageProgressionTimelineOptions")
        generator.writeStartObject()
        pageProgressionTimelineOptions.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("publicationStyleOptions")
        generator.writeStartObject()
        publicationStyleOptions.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("refreshDelayMs")
        generator.writeNumber(refreshDelayMs)
        generator.writeFieldName("rendererTransitionTimeoutMs")
        generator.writeNumber(rendererTransitionTimeoutMs)
        generator.writeFieldName("transformManagerOptions")
        generator.writeStartObject()
        transformManagerOptions.serialize(generator)
        generator.writeEndObject()
    }

    public companion object {
        /**
         * Each key is optional: an absent key yields the same default as the constructor, so the
         * two sets of defaults must change together. The force fields treat an explicit JSON null
         * like an absent key. The other scalars pass a null node to asDouble or asInt, which
         * Jackson turns into 0, so {"refreshDelayMs": null} gives 0 rather than 200.
         */
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): ReaderViewOptions =
            ReaderViewOptions(
                defaultPageAspectRatio = node.get("defaultPageAspectRatio")?.asDouble() ?: 0.66666666666,
                defaultPageProgressionDirection = node.get("defaultPageProgressionDirection")?.let { ReaderViewPageProgressionDirection.parse(it) } ?: ReaderViewPageProgressionDirection.LTR,
                defaultStartPageSpreadSlot = node.get("defaultStartPageSpreadSlot")?.let { ReaderViewOptionsDefaultStartPageSpreadSlot.parse(it) } ?: ReaderViewOptionsDefaultStartPageSpreadSlot.AUTO,
                forcePageAspectRatio = node.get("forcePageAspectRatio")?.takeUnless { it.isNull }?.asDouble(),
                forcePageProgressionDirection = node.get("forcePageProgressionDirection")?.takeUnless { it.isNull }?.let { ReaderViewPageProgressionDirection.parse(it) },
                gestureOptions = node.get("gestureOptions")?.let {
                    // A present value must be an object. A string, array or explicit null reaches
                    // the else branch and throws IOException; only a missing key falls back to the
                    // default instance.
                    when (it) {
                        is ObjectNode -> ReaderViewGestureOptions.parse(it)
                        else -> throw IOException("JsonParser: Expected an object when parsing ReaderViewGestureOptions. Actual: $it")
                    }
                } ?: ReaderViewGestureOptions(),
                pageProgressionTimelineOptions = node.get("pageProgressionTimelineOptions")?.let {
                    when (it) {
                        is ObjectNode -> PageProgressionTimelineOptions.parse(it)
                        else -> throw IOException("JsonParser: Expected an object when parsing PageProgressionTimelineOptions. Actual: $it")
                    }
                } ?: PageProgressionTimelineOptions(),
                publicationStyleOptions = node.get("publicationStyleOptions")?.let {
                    when (it) {
                        is ObjectNode -> PublicationStyleOptions.parse(it)
                        else -> throw IOException("JsonParser: Expected an object when parsing PublicationStyleOptions. Actual: $it")
                    }
                } ?: PublicationStyleOptions(),
                refreshDelayMs = node.get("refreshDelayMs")?.asInt() ?: 200,
                rendererTransitionTimeoutMs = node.get("rendererTransitionTimeoutMs")?.asInt() ?: 500,
                transformManagerOptions = node.get("transformManagerOptions")?.let {
                    // This group follows the same rule as the other groups: a non-object here
                    // fails the whole parse with IOException, so no partly built options are
                    // returned.
                    when (it) {
                        is ObjectNode -> ReaderViewTransformManagerOptions.parse(it)
                        else -> throw IOException("JsonParser: Expected an object when parsing ReaderViewTransformManagerOptions. Actual: $it")
                    }
                } ?: ReaderViewTransformManagerOptions(),
            )
    }
}
