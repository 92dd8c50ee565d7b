/*
 * Models what an input event hit as a small class family told apart by the objectType string. The
 * base class writes that tag, and SyncMediaSegmentTargetData adds its segment index after it.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.required

/**
 * What an input event hit; [objectType] tells the kinds apart ("ENGINE_EVENT_TARGET" for a plain
 * target).
 */
open class EngineEventTargetData(val objectType: String = "ENGINE_EVENT_TARGET") {
    open fun serialize(generator: JsonGenerator) {
        generator.writeStringField("objectType", objectType)
    }

    companion object {
        /**
         * Reads nothing from the node and always gives a plain target, even when the node carries
         * another objectType.
         */
        fun parse(node: ObjectNode) = EngineEventTargetData()
    }
}

/** An input event that hit the segment [segmentIndex] of a synchronized-media timeline. */
class SyncMediaSegmentTargetData(val segmentIndex: Int) : EngineEventTargetData("SYNC_MEDIA_SEGMENT_TARGET") {
    override fun serialize(generator: JsonGenerator) {
        // Calls super first, so objectType is written before segmentIndex.
        super.serialize(generator)
        generator.writeNumberField("segmentIndex", segmentIndex)
    }

    companion object {
        fun parse(node: ObjectNode) = SyncMediaSegmentTargetData(node.required("segmentIndex", "SyncMediaSegmentTargetData").asInt())
    }
}
