/*
 * Stands for annotation drawing options in JSON exchanges and holds no state.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * How an annotation is drawn in a reader view. No option of it is set from this side, so it writes no fields and the engine's defaults apply.
 */
class ReaderViewAnnotationOptions {
    fun serialize(generator: JsonGenerator) {}

    companion object {
        /**
         * Skips the node entirely and returns a fresh empty instance.
         */
        fun parse(node: ObjectNode): ReaderViewAnnotationOptions = ReaderViewAnnotationOptions()
    }
}
