/*
 * serialize emits no tokens, and parse builds a new instance without looking at the node, so the
 * type carries nothing from one side to the other.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Which remote resources an EPUB's documents may load. No option of it is set from this side, so it writes no fields and the engine's defaults apply.
 */
class EpubRemoteResourceOptions {
    fun serialize(generator: JsonGenerator) {}

    companion object {
        fun parse(node: ObjectNode): EpubRemoteResourceOptions = EpubRemoteResourceOptions()
    }
}
