/*
 * Through its generator, serialize writes nothing, and parse reads nothing from its node, so every
 * parsed instance is new and identical to the others.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * The HTML elements an EPUB's documents may use. No option of it is set from this side, so it writes no fields and the engine's defaults apply.
 */
class EpubElementWhitelistOptions {
    fun serialize(generator: JsonGenerator) {}

    companion object {
        fun parse(node: ObjectNode): EpubElementWhitelistOptions = EpubElementWhitelistOptions()
    }
}
