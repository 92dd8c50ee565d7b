/*
 * serialize leaves the generator untouched, and parse returns a new instance without reading any
 * field of the node, so no option survives a round trip.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * How an EPUB's media overlays are played. No option of it is set from this side, so it writes no fields and the engine's defaults apply.
 */
class EpubMediaOverlayOptions {
    fun serialize(generator: JsonGenerator) {}

    companion object {
        fun parse(node: ObjectNode): EpubMediaOverlayOptions = EpubMediaOverlayOptions()
    }
}
