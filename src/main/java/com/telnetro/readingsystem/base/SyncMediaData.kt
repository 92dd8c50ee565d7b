/*
 * Defines the data classes of synchronized-media playback: timeline positions and segments, the
 * built timeline, and the events a player reports. The position and event classes write their
 * fields with serialize and rebuild themselves from JSON with parse. The position-changed event
 * nests SyncMediaTimelinePositionData inside it. The segment, media object and timeline classes
 * have neither method here.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.required
import com.telnetro.nativebridge.message.requiredObject
import com.telnetro.nativebridge.message.writeObject

/** A place in a synchronized-media timeline: a segment and the time into it. */
data class SyncMediaTimelinePositionData(val segmentIndex: Int, val offsetWithinSegmentMs: Int) {
    /**
     * A position is a segment index plus milliseconds into that segment: segmentIndex 2 with
     * offsetWithinSegmentMs 1500 is 1.5 seconds into segment 2.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeNumberField("segmentIndex", segmentIndex)
        generator.writeNumberField("offsetWithinSegmentMs", offsetWithinSegmentMs)
    }

    companion object {
        /**
         * Neither value is range-checked, so a negative offset parses as given.
         */
        fun parse(node: ObjectNode) = SyncMediaTimelinePositionData(
            node.required("segmentIndex", "SyncMediaTimelinePositionData").asInt(),
            node.required("offsetWithinSegmentMs", "SyncMediaTimelinePositionData").asInt(),
        )
    }
}

/** One segment of a synchronized-media timeline: its duration, exact and as shown to the reader. */
data class SyncMediaSegmentData(
    val approximateDurationMs: Int,
    val durationMs: Int,
    val durationType: SyncMediaSegmentDurationType,
)

/** One media object (an audio file, or the speech of a TTS timeline) played by a timeline. */
class SyncMediaObjectData(val url: String?)

/** A synchronized-media timeline as the engine built it. */
class SyncMediaTimelineData(
    val approximateDurationMs: Int,
    val mediaObjects: List<SyncMediaObjectData>,
    val readerPublicationDefaultLocatorUrl: String?,
    val segments: List<SyncMediaSegmentData>,
    val syncMediaFormat: SyncMediaFormat,
)

/** A player waits: for its media to render, or for the reader view to show what it plays. */
data class SyncMediaWaitingEventData(val waitingForMediaObjectRenderers: Boolean, val waitingForViewSynchronization: Boolean) {
    /**
     * Both flags are written every time, including when they are false.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeBooleanField("waitingForMediaObjectRenderers", waitingForMediaObjectRenderers)
        generator.writeBooleanField("waitingForViewSynchronization", waitingForViewSynchronization)
    }

    companion object {
        /**
         * Each flag is fetched with required and read with asBoolean, so a text value of "true"
         * also counts as true.
         */
        fun parse(node: ObjectNode) = SyncMediaWaitingEventData(
            node.required("waitingForMediaObjectRenderers", "SyncMediaWaitingEventData").asBoolean(),
            node.required("waitingForViewSynchronization", "SyncMediaWaitingEventData").asBoolean(),
        )
    }
}

/** A segment's duration became known while playing. */
data class SyncMediaSegmentDurationChangedEventData(val segmentIndex: Int, val oldDurationMs: Int, val newDurationMs: Int) {
    /**
     * The old and new durations travel together, so a listener can take the difference: a change
     * from 4000 to 4250 adds 250 ms.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeNumberField("segmentIndex", segmentIndex)
        generator.writeNumberField("oldDurationMs", oldDurationMs)
        generator.writeNumberField("newDurationMs", newDurationMs)
    }

    companion object {
        /**
         * Reads the three integers in the order they are written, with no check that newDurationMs
         * differs from oldDurationMs.
         */
        fun parse(node: ObjectNode) = SyncMediaSegmentDurationChangedEventData(
            node.required("segmentIndex", "SyncMediaSegmentDurationChangedEventData").asInt(),
            node.required("oldDurationMs", "SyncMediaSegmentDurationChangedEventData").asInt(),
            node.required("newDurationMs", "SyncMediaSegmentDurationChangedEventData").asInt(),
        )
    }
}

/** The player moved to [syncMediaTimelinePosition]. */
data class SyncMediaTimelinePositionChangedEventData(
    val syncMediaTimelinePosition: SyncMediaTimelinePositionData,
    val approximateElapsedTimeMs: Int,
) {
    fun serialize(generator: JsonGenerator) {
        // The position goes out as a nested object, with the elapsed time as a plain number beside
        // it.
        generator.writeObject("syncMediaTimelinePosition") { syncMediaTimelinePosition.serialize(it) }
        generator.writeNumberField("approximateElapsedTimeMs", approximateElapsedTimeMs)
    }

    companion object {
        /**
         * The nested position is taken through requiredObject and then
         * SyncMediaTimelinePositionData.parse, so its own two fields must be present too.
         */
        fun parse(node: ObjectNode) = SyncMediaTimelinePositionChangedEventData(
            SyncMediaTimelinePositionData.parse(node.requiredObject("syncMediaTimelinePosition", "SyncMediaTimelinePositionChangedEventData", "SyncMediaTimelinePositionData")),
            node.required("approximateElapsedTimeMs", "SyncMediaTimelinePositionChangedEventData").asInt(),
        )
    }
}
