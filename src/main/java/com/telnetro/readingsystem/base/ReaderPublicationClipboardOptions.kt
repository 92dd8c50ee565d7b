/*
 * Stands for the clipboard options in JSON exchanges and keeps no state of its own.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * What a reader may copy from the publication. No option of it is set from this side, so it writes no fields and the engine's defaults apply.
 */
class ReaderPublicationClipboardOptions {
    fun serialize(generator: JsonGenerator) {}

    companion object {
        /**
         * Whatever the node holds, parse returns a new empty instance without reading it.
         */
        fun parse(node: ObjectNode): ReaderPublicationClipboardOptions = ReaderPublicationClipboardOptions()
    }
}
