/*
 * The caller's JSON stays as it was because serialize writes nothing; parse discards the node it
 * is given and returns a new, stateless instance.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * The style of an EPUB's fixed-layout documents. No option of it is set from this side, so it writes no fields and the engine's defaults apply.
 */
class EpubFixedLayoutStyleOptions {
    fun serialize(generator: JsonGenerator) {}

    companion object {
        fun parse(node: ObjectNode): EpubFixedLayoutStyleOptions = EpubFixedLayoutStyleOptions()
    }
}
