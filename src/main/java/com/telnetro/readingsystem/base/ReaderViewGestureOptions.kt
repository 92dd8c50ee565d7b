/*
 * Stands for gesture options in JSON exchanges and carries no state.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Gesture options of a reader view (swipe, tap and pinch handling). No option of it is set from this side, so it writes no fields and the engine's defaults apply.
 */
class ReaderViewGestureOptions {
    fun serialize(generator: JsonGenerator) {}

    companion object {
        /**
         * Leaves the node unread and hands back a fresh empty instance.
         */
        fun parse(node: ObjectNode): ReaderViewGestureOptions = ReaderViewGestureOptions()
    }
}
