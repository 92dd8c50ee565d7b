/*
 * Describes the message traffic for a synchronized-media player and its timelines: notifications
 * the page sends about a player's playback, commands this side sends to the player, and request
 * and response pairs that convert between timeline positions and locators. Each family has a
 * sealed base that writes the shared id, playerId or timelineId, after the base message fields.
 * Subclasses call super.serialize first and then append their own keys, and each companion parse
 * reads the same keys back by name. Nested data types write themselves inside writeObject, while
 * state, behavior and method are written as a single value directly after their field name.
 */
package com.telnetro.nativebridge.message.syncmedia

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.nullableObject
import com.telnetro.nativebridge.message.required
import com.telnetro.nativebridge.message.requiredObject
import com.telnetro.nativebridge.message.writeObject
import com.telnetro.readingsystem.base.SyncMediaManagedReaderViewSynchronizationOptions
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationMethod
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationState
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationWaitBehavior
import com.telnetro.readingsystem.base.SyncMediaSegmentDurationChangedEventData
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionChangedEventData
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.base.SyncMediaWaitingEventData

/** What the page reports about the synchronized-media player [playerId]. */
sealed class SyncMediaIncomingNotification(type: String, val playerId: Int) : NativeBridgeMessage(type) {
    /**
     * Runs before each subclass's own fields because every override calls super.serialize first;
     * an override that skipped that call would send neither the base fields nor playerId.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        // All eleven notification subclasses get playerId from here; Ready adds nothing more.
        generator.writeNumberField("playerId", playerId)
    }

    /** The player paused; [pausedStateCounter] is the pause or play it answers. */
    class PausedEvent(playerId: Int, val pausedStateCounter: Int) : SyncMediaIncomingNotification(TYPE, playerId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeNumberField("pausedStateCounter", pausedStateCounter)
        }

        companion object {
            const val TYPE = "ISyncMediaPausedEventNotification"

            /**
             * Both numbers are read with asInt, which truncates fractions and gives 0 for
             * non-numeric text, so a counter of 3.7 arrives as 3.
             */
            fun parse(node: ObjectNode) = PausedEvent(
                node.required("playerId", "PausedEvent").asInt(),
                node.required("pausedStateCounter", "PausedEvent").asInt(),
            )
        }
    }

    /** The player plays; [pausedStateCounter] is the pause or play it answers. */
    class PlayEvent(playerId: Int, val pausedStateCounter: Int) : SyncMediaIncomingNotification(TYPE, playerId) {
        /**
         * Identical in shape to PausedEvent; only TYPE tells the two apart when a body is parsed.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeNumberField("pausedStateCounter", pausedStateCounter)
        }

        companion object {
            const val TYPE = "ISyncMediaPlayEventNotification"

            fun parse(node: ObjectNode) = PlayEvent(
                node.required("playerId", "PlayEvent").asInt(),
                node.required("pausedStateCounter", "PlayEvent").asInt(),
            )
        }
    }

    /** The player can play. */
    class Ready(playerId: Int) : SyncMediaIncomingNotification(TYPE, playerId) {
        /**
         * Carries no payload: only playerId is written and read.
         */
        companion object {
            const val TYPE = "ISyncMediaReadyNotification"

            fun parse(node: ObjectNode) = Ready(node.required("playerId", "Ready").asInt())
        }
    }

    /** The player waits. */
    class Waiting(playerId: Int, val event: SyncMediaWaitingEventData) : SyncMediaIncomingNotification(TYPE, playerId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // The event object nests under the key event, and SyncMediaWaitingEventData writes its
            // own fields into it.
            generator.writeObject("event") { event.serialize(it) }
        }

        companion object {
            const val TYPE = "ISyncMediaWaitingNotification"

            /**
             * playerId is read from the top level of the node, beside event, not from inside the
             * event object.
             */
            fun parse(node: ObjectNode) = Waiting(
                node.required("playerId", "Waiting").asInt(),
                SyncMediaWaitingEventData.parse(node.requiredObject("event", "Waiting", "SyncMediaWaitingEventData")),
            )
        }
    }

    /**
     * Same layout as Waiting, with a SyncMediaSegmentDurationChangedEventData nested under event
     * instead.
     */
    class SegmentDurationChanged(playerId: Int, val event: SyncMediaSegmentDurationChangedEventData) : SyncMediaIncomingNotification(TYPE, playerId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeObject("event") { event.serialize(it) }
        }

        companion object {
            const val TYPE = "ISyncMediaSegmentDurationChangedNotification"

            fun parse(node: ObjectNode) = SegmentDurationChanged(
                node.required("playerId", "SegmentDurationChanged").asInt(),
                SyncMediaSegmentDurationChangedEventData.parse(node.requiredObject("event", "SegmentDurationChanged", "SyncMediaSegmentDurationChangedEventData")),
            )
        }
    }

    /**
     * Same layout again, carrying SyncMediaTimelinePositionChangedEventData under event; Seeked,
     * Seeking and SegmentActive instead carry a plain SyncMediaTimelinePositionData.
     */
    class TimelinePositionChanged(playerId: Int, val event: SyncMediaTimelinePositionChangedEventData) : SyncMediaIncomingNotification(TYPE, playerId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeObject("event") { event.serialize(it) }
        }

        companion object {
            const val TYPE = "ISyncMediaTimelinePositionChangedNotification"

            fun parse(node: ObjectNode) = TimelinePositionChanged(
                node.required("playerId", "TimelinePositionChanged").asInt(),
                SyncMediaTimelinePositionChangedEventData.parse(node.requiredObject("event", "TimelinePositionChanged", "SyncMediaTimelinePositionChangedEventData")),
            )
        }
    }

    /** A seek ended at [event]. */
    class Seeked(playerId: Int, val event: SyncMediaTimelinePositionData) : SyncMediaIncomingNotification(TYPE, playerId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeObject("event") { event.serialize(it) }
        }

        companion object {
            const val TYPE = "ISyncMediaSeekedNotification"

            /**
             * Seeked, Seeking and SegmentActive have identical JSON bodies, so their TYPE strings
             * alone decide which class is built.
             */
            fun parse(node: ObjectNode) = Seeked(
                node.required("playerId", "Seeked").asInt(),
                SyncMediaTimelinePositionData.parse(node.requiredObject("event", "Seeked", "SyncMediaTimelinePositionData")),
            )
        }
    }

    /** A seek to [event] started. */
    class Seeking(playerId: Int, val event: SyncMediaTimelinePositionData) : SyncMediaIncomingNotification(TYPE, playerId) {
        /**
         * No field here links a Seeking to the Seeked that follows it; both carry only playerId
         * and a position.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeObject("event") { event.serialize(it) }
        }

        companion object {
            const val TYPE = "ISyncMediaSeekingNotification"

            fun parse(node: ObjectNode) = Seeking(
                node.required("playerId", "Seeking").asInt(),
                SyncMediaTimelinePositionData.parse(node.requiredObject("event", "Seeking", "SyncMediaTimelinePositionData")),
            )
        }
    }

    /** The segment of [event] plays. */
    class SegmentActive(playerId: Int, val event: SyncMediaTimelinePositionData) : SyncMediaIncomingNotification(TYPE, playerId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeObject("event") { event.serialize(it) }
        }

        companion object {
            const val TYPE = "ISyncMediaSegmentActiveNotification"

            fun parse(node: ObjectNode) = SegmentActive(
                node.required("playerId", "SegmentActive").asInt(),
                SyncMediaTimelinePositionData.parse(node.requiredObject("event", "SegmentActive", "SyncMediaTimelinePositionData")),
            )
        }
    }

    /**
     * state is not nested with writeObject: its field name is written here, and
     * SyncMediaReaderViewSynchronizationState.serialize must then write exactly one JSON value.
     */
    class ReaderViewSynchronizationStateChanged(playerId: Int, val state: SyncMediaReaderViewSynchronizationState) : SyncMediaIncomingNotification(TYPE, playerId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("state")
            state.serialize(generator)
        }

        companion object {
            const val TYPE = "ISyncMediaReaderViewSynchronizationStateChangedNotification"

            /**
             * Read with required rather than requiredObject, so state may be any JSON value, and
             * SyncMediaReaderViewSynchronizationState.parse decides what it accepts.
             */
            fun parse(node: ObjectNode) = ReaderViewSynchronizationStateChanged(
                node.required("playerId", "ReaderViewSynchronizationStateChanged").asInt(),
                SyncMediaReaderViewSynchronizationState.parse(node.required("state", "ReaderViewSynchronizationStateChanged")),
            )
        }
    }

    /** The player failed; [event] says why. */
    class Error(playerId: Int, val event: String) : SyncMediaIncomingNotification(TYPE, playerId) {
        /**
         * event here is plain text, not an object as in the other notifications; on parse, asText
         * turns a number such as 5 into the text "5".
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeStringField("event", event)
        }

        companion object {
            const val TYPE = "ISyncMediaErrorNotification"

            fun parse(node: ObjectNode) = Error(
                node.required("playerId", "Error").asInt(),
                node.required("event", "Error").asText(),
            )
        }
    }
}

/** Commands to the page's synchronized-media player [playerId]. */
sealed class SyncMediaOutgoingNotification(type: String, val playerId: Int) : NativeBridgeMessage(type) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        // Every command to a player starts with playerId after the base fields; SeekToNextSegment
        // and SeekToPreviousSegment carry nothing more.
        generator.writeNumberField("playerId", playerId)
    }

    class SetManagedReaderViewSynchronizationOptions(playerId: Int, val managedReaderViewSynchronizationOptions: SyncMediaManagedReaderViewSynchronizationOptions) : SyncMediaOutgoingNotification(TYPE, playerId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // The options nest as one object under managedReaderViewSynchronizationOptions and
            // come back through that type's parse.
            generator.writeObject("managedReaderViewSynchronizationOptions") { managedReaderViewSynchronizationOptions.serialize(it) }
        }

        companion object {
            const val TYPE = "ISyncMediaSetManagedReaderViewSynchronizationOptionsNotification"

            fun parse(node: ObjectNode) = SetManagedReaderViewSynchronizationOptions(
                node.required("playerId", "SetManagedReaderViewSynchronizationOptions").asInt(),
                SyncMediaManagedReaderViewSynchronizationOptions.parse(node.requiredObject("managedReaderViewSynchronizationOptions", "SetManagedReaderViewSynchronizationOptions", "SyncMediaManagedReaderViewSynchronizationOptions")),
            )
        }
    }

    class SetMuted(playerId: Int, val muted: Boolean) : SyncMediaOutgoingNotification(TYPE, playerId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // muted is written as a JSON boolean; on parse, asBoolean coerces, so the text "true"
            // also gives true and JSON null gives false.
            generator.writeBooleanField("muted", muted)
        }

        companion object {
            const val TYPE = "ISyncMediaSetMutedNotification"

            fun parse(node: ObjectNode) = SetMuted(
                node.required("playerId", "SetMuted").asInt(),
                node.required("muted", "SetMuted").asBoolean(),
            )
        }
    }

    class SetPlaybackRate(playerId: Int, val playbackRate: Double) : SyncMediaOutgoingNotification(TYPE, playerId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // playbackRate is passed through as given, without bounds, as a Double.
            generator.writeNumberField("playbackRate", playbackRate)
        }

        companion object {
            const val TYPE = "ISyncMediaSetPlaybackRateNotification"

            /**
             * asDouble keeps fractions, so 0.75 arrives as 0.75; an asInt field in this file would
             * have truncated it to 0.
             */
            fun parse(node: ObjectNode) = SetPlaybackRate(
                node.required("playerId", "SetPlaybackRate").asInt(),
                node.required("playbackRate", "SetPlaybackRate").asDouble(),
            )
        }
    }

    class SetReaderViewSynchronizationWaitBehavior(playerId: Int, val behavior: SyncMediaReaderViewSynchronizationWaitBehavior) : SyncMediaOutgoingNotification(TYPE, playerId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("behavior")
            // As with state in the notifications, behavior is written as a bare value after its
            // field name, and parse reads it with required from any JSON value.
            behavior.serialize(generator)
        }

        companion object {
            const val TYPE = "ISyncMediaSetReaderViewSynchronizationWaitBehaviorNotification"

            fun parse(node: ObjectNode) = SetReaderViewSynchronizationWaitBehavior(
                node.required("playerId", "SetReaderViewSynchronizationWaitBehavior").asInt(),
                SyncMediaReaderViewSynchronizationWaitBehavior.parse(node.required("behavior", "SetReaderViewSynchronizationWaitBehavior")),
            )
        }
    }

    /**
     * Carries a method plus an optional position and an optional locator; either, both or neither
     * may be null.
     */
    class AttemptReaderViewSynchronization(playerId: Int, val method: SyncMediaReaderViewSynchronizationMethod, val position: SyncMediaTimelinePositionData?, val locator: SimpleLocatorData?) : SyncMediaOutgoingNotification(TYPE, playerId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("method")
            method.serialize(generator)
            // A null target is written as an explicit JSON null rather than left out, so both keys
            // are always present in the output.
            if (position != null) generator.writeObject("position") { position.serialize(it) } else generator.writeNullField("position")
            if (locator != null) generator.writeObject("locator") { locator.serialize(it) } else generator.writeNullField("locator")
        }

        companion object {
            const val TYPE = "ISyncMediaAttemptReaderViewSynchronizationNotification"

            /**
             * The nested parse runs only when nullableObject returns an object, so a null from it
             * stays null in the built message.
             */
            fun parse(node: ObjectNode) = AttemptReaderViewSynchronization(
                node.required("playerId", "AttemptReaderViewSynchronization").asInt(),
                SyncMediaReaderViewSynchronizationMethod.parse(node.required("method", "AttemptReaderViewSynchronization")),
                node.nullableObject("position", "AttemptReaderViewSynchronization", "SyncMediaTimelinePositionData")?.let { SyncMediaTimelinePositionData.parse(it) },
                node.nullableObject("locator", "AttemptReaderViewSynchronization", "SimpleLocatorData")?.let { SimpleLocatorData.parse(it) },
            )
        }
    }

    class Pause(playerId: Int, val eventSequence: Int) : SyncMediaOutgoingNotification(TYPE, playerId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // eventSequence is an Int the caller chooses; nothing in these classes increments or
            // checks it.
            generator.writeNumberField("eventSequence", eventSequence)
        }

        companion object {
            const val TYPE = "ISyncMediaPauseNotification"

            fun parse(node: ObjectNode) = Pause(
                node.required("playerId", "Pause").asInt(),
                node.required("eventSequence", "Pause").asInt(),
            )
        }
    }

    /**
     * Same layout as Pause; only TYPE tells them apart.
     */
    class Play(playerId: Int, val eventSequence: Int) : SyncMediaOutgoingNotification(TYPE, playerId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeNumberField("eventSequence", eventSequence)
        }

        companion object {
            const val TYPE = "ISyncMediaPlayNotification"

            fun parse(node: ObjectNode) = Play(
                node.required("playerId", "Play").asInt(),
                node.required("eventSequence", "Play").asInt(),
            )
        }
    }

    class SeekToApproximateElapsedTime(playerId: Int, val approximateTimeMs: Int) : SyncMediaOutgoingNotification(TYPE, playerId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // As an Int of milliseconds, the target reaches Int.MAX_VALUE, about 596 hours; 90000
            // asks for the point 1 minute 30 seconds in.
            generator.writeNumberField("approximateTimeMs", approximateTimeMs)
        }

        companion object {
            const val TYPE = "ISyncMediaSeekToApproximateElapsedTimeNotification"

            /**
             * asInt truncates, so a sent 1500.9 reads back as 1500.
             */
            fun parse(node: ObjectNode) = SeekToApproximateElapsedTime(
                node.required("playerId", "SeekToApproximateElapsedTime").asInt(),
                node.required("approximateTimeMs", "SeekToApproximateElapsedTime").asInt(),
            )
        }
    }

    /**
     * Carries only playerId, so the step is taken from the player's current segment rather than
     * from any position in the message.
     */
    class SeekToNextSegment(playerId: Int) : SyncMediaOutgoingNotification(TYPE, playerId) {
        companion object {
            const val TYPE = "ISyncMediaSeekToNextSegmentNotification"

            fun parse(node: ObjectNode) = SeekToNextSegment(node.required("playerId", "SeekToNextSegment").asInt())
        }
    }

    /**
     * Mirror of SeekToNextSegment in the other direction; only TYPE differs.
     */
    class SeekToPreviousSegment(playerId: Int) : SyncMediaOutgoingNotification(TYPE, playerId) {
        companion object {
            const val TYPE = "ISyncMediaSeekToPreviousSegmentNotification"

            fun parse(node: ObjectNode) = SeekToPreviousSegment(node.required("playerId", "SeekToPreviousSegment").asInt())
        }
    }

    /**
     * Unlike the approximate seek, this names an exact timeline position object, nested under
     * position.
     */
    class SeekToTimelinePosition(playerId: Int, val position: SyncMediaTimelinePositionData) : SyncMediaOutgoingNotification(TYPE, playerId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeObject("position") { position.serialize(it) }
        }

        companion object {
            const val TYPE = "ISyncMediaSeekToTimelinePositionNotification"

            fun parse(node: ObjectNode) = SeekToTimelinePosition(
                node.required("playerId", "SeekToTimelinePosition").asInt(),
                SyncMediaTimelinePositionData.parse(node.requiredObject("position", "SeekToTimelinePosition", "SyncMediaTimelinePositionData")),
            )
        }
    }

    class SetVolume(playerId: Int, val volume: Double) : SyncMediaOutgoingNotification(TYPE, playerId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // volume is passed through unchanged as a Double; no bounds are applied here.
            generator.writeNumberField("volume", volume)
        }

        companion object {
            const val TYPE = "ISyncMediaSetVolumeNotification"

            /**
             * asDouble parses numeric text such as "0.5" to 0.5, while non-numeric text gives 0.0.
             */
            fun parse(node: ObjectNode) = SetVolume(
                node.required("playerId", "SetVolume").asInt(),
                node.required("volume", "SetVolume").asDouble(),
            )
        }
    }
}

/** Requests to the page about the synchronized-media timeline [timelineId]; answered by the SyncMediaIncomingResponse of the same name. */
sealed class SyncMediaOutgoingRequest(type: String, val timelineId: Int) : NativeBridgeMessage(type) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        // Every timeline request starts with timelineId; the answers in SyncMediaIncomingResponse
        // do not carry it back.
        generator.writeNumberField("timelineId", timelineId)
    }

    /** The locator played at [position]. */
    class FetchLocator(timelineId: Int, val position: SyncMediaTimelinePositionData) : SyncMediaOutgoingRequest(TYPE, timelineId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeObject("position") { position.serialize(it) }
        }

        companion object {
            const val TYPE = "ISyncMediaFetchLocatorRequest"

            /**
             * position must be an object here, unlike in AttemptReaderViewSynchronization, where
             * it may be null.
             */
            fun parse(node: ObjectNode) = FetchLocator(
                node.required("timelineId", "FetchLocator").asInt(),
                SyncMediaTimelinePositionData.parse(node.requiredObject("position", "FetchLocator", "SyncMediaTimelinePositionData")),
            )
        }
    }

    /** The timeline position of [locator]. */
    class FetchTimelinePosition(timelineId: Int, val locator: SimpleLocatorData) : SyncMediaOutgoingRequest(TYPE, timelineId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeObject("locator") { locator.serialize(it) }
        }

        companion object {
            const val TYPE = "ISyncMediaFetchTimelinePositionRequest"

            /**
             * Both parts are read: timelineId as a number, and locator as an object handed to
             * SimpleLocatorData.parse.
             */
            fun parse(node: ObjectNode) = FetchTimelinePosition(
                node.required("timelineId", "FetchTimelinePosition").asInt(),
                SimpleLocatorData.parse(node.requiredObject("locator", "FetchTimelinePosition", "SimpleLocatorData")),
            )
        }
    }
}

/** The page's answers to SyncMediaOutgoingRequests. */
sealed class SyncMediaIncomingResponse(type: String) : NativeBridgeMessage(type) {

    /**
     * Holds only the resolved locator, with no timelineId or position.
     */
    class FetchLocator(val locator: SimpleLocatorData) : SyncMediaIncomingResponse(TYPE) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeObject("locator") { locator.serialize(it) }
        }

        companion object {
            const val TYPE = "ISyncMediaFetchLocatorResponse"

            /**
             * The locator comes through requiredObject under locator and is built by
             * SimpleLocatorData.parse; there is no other field.
             */
            fun parse(node: ObjectNode) = FetchLocator(SimpleLocatorData.parse(node.requiredObject("locator", "FetchLocator", "SimpleLocatorData")))
        }
    }

    /**
     * Holds the position for the locator that was asked about, nested under position just as in
     * SeekToTimelinePosition.
     */
    class FetchTimelinePosition(val position: SyncMediaTimelinePositionData) : SyncMediaIncomingResponse(TYPE) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeObject("position") { position.serialize(it) }
        }

        companion object {
            const val TYPE = "ISyncMediaFetchTimelinePositionResponse"

            fun parse(node: ObjectNode) = FetchTimelinePosition(SyncMediaTimelinePositionData.parse(node.requiredObject("position", "FetchTimelinePosition", "SyncMediaTimelinePositionData")))
        }
    }
}
