/*
 * Stands for the publication style options in JSON exchanges and holds no state of its own.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * The style a reader view applies to the publication (fonts, colours, margins). No option of it is set from this side, so it writes no fields and the engine's defaults apply.
 */
class PublicationStyleOptions {
    fun serialize(generator: JsonGenerator) {}

    companion object {
        /**
         * The node's content is never read; each call returns a new empty instance.
         */
        fun parse(node: ObjectNode): PublicationStyleOptions = PublicationStyleOptions()
    }
}
