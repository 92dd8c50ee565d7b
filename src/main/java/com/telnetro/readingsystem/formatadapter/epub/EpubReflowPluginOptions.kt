/*
 * The caller's object is left unchanged by serialize, which writes nothing; parse ignores the
 * node's fields and returns a new instance every time.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * The plugins applied when an EPUB's documents are reflowed. No option of it is set from this side, so it writes no fields and the engine's defaults apply.
 */
class EpubReflowPluginOptions {
    fun serialize(generator: JsonGenerator) {}

    companion object {
        fun parse(node: ObjectNode): EpubReflowPluginOptions = EpubReflowPluginOptions()
    }
}
