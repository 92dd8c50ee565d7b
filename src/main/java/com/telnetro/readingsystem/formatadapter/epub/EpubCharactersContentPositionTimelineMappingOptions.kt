/*
 * serialize adds nothing to whatever JSON the caller has open, and parse ignores every field of
 * its node, so a round trip always gives a fresh instance that holds no state.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * How characters map to an EPUB's content position timeline. No option of it is set from this side, so it writes no fields and the engine's defaults apply.
 */
class EpubCharactersContentPositionTimelineMappingOptions {
    fun serialize(generator: JsonGenerator) {}

    companion object {
        fun parse(node: ObjectNode): EpubCharactersContentPositionTimelineMappingOptions = EpubCharactersContentPositionTimelineMappingOptions()
    }
}
