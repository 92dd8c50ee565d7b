/*
 * Models what the page's reader view reports to the native side as one sealed hierarchy, covering
 * state changes, input, navigation, selection, scrolling and page-progression timeline updates,
 * with a serialize override and a companion parse in each subtype. Most subtypes wrap a single
 * data object from the reading-system base package. They nest it under one key with writeObject
 * and read it back with requiredObject and that type's parse, so the key must match on both sides.
 * ModelStateDataChanged adds a nullable renderer id and four change flags,
 * PageProgressionTimelineRecalculating carries a bare number, and RendererScrollEvent stores an
 * enum written as a plain string. Each subtype calls the base serialize first and then appends its
 * own fields.
 */
package com.telnetro.nativebridge.message.view

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.required
import com.telnetro.nativebridge.message.requiredObject
import com.telnetro.nativebridge.message.writeObject
import com.telnetro.readingsystem.base.ActiveGestureTypeChangedEngineEventData
import com.telnetro.readingsystem.base.KeyboardEngineEventData
import com.telnetro.readingsystem.base.MouseEngineEventData
import com.telnetro.readingsystem.base.NavigationEndedEngineEventData
import com.telnetro.readingsystem.base.NavigationIntentEngineEventData
import com.telnetro.readingsystem.base.NavigationStartedEngineEventData
import com.telnetro.readingsystem.base.PageProgressionTimelineData
import com.telnetro.readingsystem.base.PageProgressionTimelineRangeData
import com.telnetro.readingsystem.base.PointerEngineEventData
import com.telnetro.readingsystem.base.ReaderViewStateData
import com.telnetro.readingsystem.base.RendererScrollEngineEventData
import com.telnetro.readingsystem.base.SelectionChangedEngineEventData

/** What the page's reader view reports: its state and the reader's input. */
sealed class ViewIncomingNotification(type: String) : NativeBridgeMessage(type) {

    /** The view's state changed; the flags say which parts. */
    class ModelStateDataChanged(val viewData: ReaderViewStateData, val activeRendererId: Long?, val readingPositionChanged: Boolean, val activeTransformChanged: Boolean, val visiblePagesChanged: Boolean, val visibleRangeChanged: Boolean) : ViewIncomingNotification(TYPE) {
        /**
         * Writes viewData first as a nested object, then the renderer id and the four flags;
         * serialize and parse use the same six keys, so adding a field means changing both.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeObject("viewData") { viewData.serialize(it) }
            // Writes an explicit null when there is no renderer id, so the key is always present;
            // parse reads it through required and takeUnless, which turns that null back into a
            // Kotlin null instead of 0, while a value such as 42 comes back as the Long 42.
            if (activeRendererId != null) generator.writeNumberField("activeRendererId", activeRendererId) else generator.writeNullField("activeRendererId")
            generator.writeBooleanField("readingPositionChanged", readingPositionChanged)
            generator.writeBooleanField("activeTransformChanged", activeTransformChanged)
            generator.writeBooleanField("visiblePagesChanged", visiblePagesChanged)
            generator.writeBooleanField("visibleRangeChanged", visibleRangeChanged)
        }

        /**
         * parse passes its arguments in constructor order; the four Boolean flags share one type,
         * so swapping two of them would still compile but would mix up which part changed.
         */
        companion object {
            const val TYPE = "IViewModelStateDataChangedNotification"

            fun parse(node: ObjectNode) = ModelStateDataChanged(
                ReaderViewStateData.parse(node.requiredObject("viewData", "ModelStateDataChanged", "ReaderViewStateData")),
                node.required("activeRendererId", "ModelStateDataChanged").takeUnless { it.isNull }?.asLong(),
                node.required("readingPositionChanged", "ModelStateDataChanged").asBoolean(),
                node.required("activeTransformChanged", "ModelStateDataChanged").asBoolean(),
                node.required("visiblePagesChanged", "ModelStateDataChanged").asBoolean(),
                node.required("visibleRangeChanged", "ModelStateDataChanged").asBoolean(),
            )
        }
    }

    /**
     * MouseEngineEvent and PointerEngineEvent each nest their event object under a key of their
     * own, and parse reads it back from that same key.
     */
    class MouseEngineEvent(val mouseEngineEvent: MouseEngineEventData) : ViewIncomingNotification(TYPE) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeObject("mouseEngineEvent") { mouseEngineEvent.serialize(it) }
        }

        companion object {
            const val TYPE = "IViewMouseEngineEventNotification"

            fun parse(node: ObjectNode) = MouseEngineEvent(MouseEngineEventData.parse(node.requiredObject("mouseEngineEvent", "MouseEngineEvent", "MouseEngineEventData")))
        }
    }

    class PointerEngineEvent(val pointerEngineEvent: PointerEngineEventData) : ViewIncomingNotification(TYPE) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeObject("pointerEngineEvent") { pointerEngineEvent.serialize(it) }
        }

        companion object {
            const val TYPE = "IViewPointerEngineEventNotification"

            fun parse(node: ObjectNode) = PointerEngineEvent(PointerEngineEventData.parse(node.requiredObject("pointerEngineEvent", "PointerEngineEvent", "PointerEngineEventData")))
        }
    }

    /**
     * Carries the whole recalculated timeline as one nested object, whereas the Recalculating
     * message below carries only a progress number.
     */
    class PageProgressionTimelineRecalculated(val pageProgressionTimeline: PageProgressionTimelineData) : ViewIncomingNotification(TYPE) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeObject("pageProgressionTimeline") { pageProgressionTimeline.serialize(it) }
        }

        companion object {
            const val TYPE = "IViewPageProgressionTimelineRecalculatedNotification"

            fun parse(node: ObjectNode) = PageProgressionTimelineRecalculated(PageProgressionTimelineData.parse(node.requiredObject("pageProgressionTimeline", "PageProgressionTimelineRecalculated", "PageProgressionTimelineData")))
        }
    }

    class PageProgressionTimelineRecalculating(val progress: Double) : ViewIncomingNotification(TYPE) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // progress is a bare Double, written with writeNumberField and read with asDouble; no
            // range is checked on either side, so a value such as 0.5 passes through unchanged.
            generator.writeNumberField("progress", progress)
        }

        companion object {
            const val TYPE = "IViewPageProgressionTimelineRecalculatingNotification"

            fun parse(node: ObjectNode) = PageProgressionTimelineRecalculating(node.required("progress", "PageProgressionTimelineRecalculating").asDouble())
        }
    }

    /**
     * Carries only the timeline's visible range, as a PageProgressionTimelineRangeData nested
     * under "visibleRange".
     */
    class PageProgressionTimelineVisibleRangeChanged(val visibleRange: PageProgressionTimelineRangeData) : ViewIncomingNotification(TYPE) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeObject("visibleRange") { visibleRange.serialize(it) }
        }

        companion object {
            const val TYPE = "IViewPageProgressionTimelineVisibleRangeChangedNotification"

            fun parse(node: ObjectNode) = PageProgressionTimelineVisibleRangeChanged(PageProgressionTimelineRangeData.parse(node.requiredObject("visibleRange", "PageProgressionTimelineVisibleRangeChanged", "PageProgressionTimelineRangeData")))
        }
    }

    /**
     * SelectionChanged, NavigationIntent and the two navigation engine events each nest their data
     * under a key named after it, such as "selectionChangedEvent", and parse reads from the same
     * key.
     */
    class SelectionChanged(val selectionChangedEvent: SelectionChangedEngineEventData) : ViewIncomingNotification(TYPE) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeObject("selectionChangedEvent") { selectionChangedEvent.serialize(it) }
        }

        companion object {
            const val TYPE = "IViewSelectionChangedNotification"

            fun parse(node: ObjectNode) = SelectionChanged(SelectionChangedEngineEventData.parse(node.requiredObject("selectionChangedEvent", "SelectionChanged", "SelectionChangedEngineEventData")))
        }
    }

    class NavigationIntent(val navigationIntentEvent: NavigationIntentEngineEventData) : ViewIncomingNotification(TYPE) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeObject("navigationIntentEvent") { navigationIntentEvent.serialize(it) }
        }

        companion object {
            const val TYPE = "IViewNavigationIntentNotification"

            fun parse(node: ObjectNode) = NavigationIntent(NavigationIntentEngineEventData.parse(node.requiredObject("navigationIntentEvent", "NavigationIntent", "NavigationIntentEngineEventData")))
        }
    }

    class NavigationEndedEngineEvent(val navigationEndedEvent: NavigationEndedEngineEventData) : ViewIncomingNotification(TYPE) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeObject("navigationEndedEvent") { navigationEndedEvent.serialize(it) }
        }

        companion object {
            const val TYPE = "IViewNavigationEndedEngineEventNotification"

            fun parse(node: ObjectNode) = NavigationEndedEngineEvent(NavigationEndedEngineEventData.parse(node.requiredObject("navigationEndedEvent", "NavigationEndedEngineEvent", "NavigationEndedEngineEventData")))
        }
    }

    class NavigationStartedEngineEvent(val navigationStartedEvent: NavigationStartedEngineEventData) : ViewIncomingNotification(TYPE) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeObject("navigationStartedEvent") { navigationStartedEvent.serialize(it) }
        }

        companion object {
            const val TYPE = "IViewNavigationStartedEngineEventNotification"

            fun parse(node: ObjectNode) = NavigationStartedEngineEvent(NavigationStartedEngineEventData.parse(node.requiredObject("navigationStartedEvent", "NavigationStartedEngineEvent", "NavigationStartedEngineEventData")))
        }
    }

    /**
     * ActiveGestureTypeChanged, KeyboardEngineEvent and RendererScrollEndedEvent all use the key
     * "event", so the key alone does not say which data class the payload holds; only the TYPE
     * string tells them apart.
     */
    class ActiveGestureTypeChanged(val event: ActiveGestureTypeChangedEngineEventData) : ViewIncomingNotification(TYPE) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeObject("event") { event.serialize(it) }
        }

        companion object {
            const val TYPE = "IViewActiveGestureTypeChangedNotification"

            fun parse(node: ObjectNode) = ActiveGestureTypeChanged(ActiveGestureTypeChangedEngineEventData.parse(node.requiredObject("event", "ActiveGestureTypeChanged", "ActiveGestureTypeChangedEngineEventData")))
        }
    }

    class KeyboardEngineEvent(val event: KeyboardEngineEventData) : ViewIncomingNotification(TYPE) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeObject("event") { event.serialize(it) }
        }

        companion object {
            const val TYPE = "IViewKeyboardEngineEventNotification"

            fun parse(node: ObjectNode) = KeyboardEngineEvent(KeyboardEngineEventData.parse(node.requiredObject("event", "KeyboardEngineEvent", "KeyboardEngineEventData")))
        }
    }

    /**
     * Carries full scroll data, unlike RendererScrollEvent below, which carries only the scroll
     * phase.
     */
    class RendererScrollEndedEvent(val event: RendererScrollEngineEventData) : ViewIncomingNotification(TYPE) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeObject("event") { event.serialize(it) }
        }

        companion object {
            const val TYPE = "IViewRendererScrollEndedEventNotification"

            fun parse(node: ObjectNode) = RendererScrollEndedEvent(RendererScrollEngineEventData.parse(node.requiredObject("event", "RendererScrollEndedEvent", "RendererScrollEngineEventData")))
        }
    }

    class RendererScrollEvent(val eventType: ViewRendererScrollEventNotificationEventType) : ViewIncomingNotification(TYPE) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // eventType has no nested object, so the field name goes first and the enum then
            // writes its string as the value; in the other order Jackson would reject a bare value
            // inside the object.
            generator.writeFieldName("eventType")
            eventType.serialize(generator)
        }

        companion object {
            const val TYPE = "IViewRendererScrollEventNotification"

            /**
             * Passes the raw node rather than an object, because the enum is stored as a JSON
             * string; an unknown string makes the enum's parse throw IOException.
             */
            fun parse(node: ObjectNode) = RendererScrollEvent(ViewRendererScrollEventNotificationEventType.parse(node.required("eventType", "RendererScrollEvent")))
        }
    }
}
