/*
 * Each subclass only passes its type string up to the sealed class. serialize writes that string
 * as a "type" field into an object the caller has already opened. Each subclass's parse ignores
 * its node, so choosing which subclass to build from that field is left to the caller.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * How the pages of an EPUB are estimated before it is laid out: by its files' sizes or by its
 * characters. Written as an object whose "type" names the algorithm.
 */
sealed class EpubPageCountEstimationAlgorithm(val type: String) {
    fun serialize(generator: JsonGenerator) {
        generator.writeStringField("type", type)
    }

    class FileSize : EpubPageCountEstimationAlgorithm("FILE_SIZE") {
        companion object {
            fun parse(node: ObjectNode): FileSize = FileSize()
        }
    }

    class Character : EpubPageCountEstimationAlgorithm("CHARACTERS") {
        companion object {
            fun parse(node: ObjectNode): Character = Character()
        }
    }
}
