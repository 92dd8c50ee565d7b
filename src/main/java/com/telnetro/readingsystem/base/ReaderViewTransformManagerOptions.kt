/*
 * Stands for zoom and pan options in JSON exchanges and carries no state.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Options of a reader view's zoom and pan. No option of it is set from this side, so it writes no fields and the engine's defaults apply.
 */
class ReaderViewTransformManagerOptions {
    fun serialize(generator: JsonGenerator) {}

    companion object {
        /**
         * Does not look at the node and returns a new empty instance.
         */
        fun parse(node: ObjectNode): ReaderViewTransformManagerOptions = ReaderViewTransformManagerOptions()
    }
}
