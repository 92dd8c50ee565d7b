/*
 * Writes the range as start and end number fields into an object the caller has already opened,
 * and parse rebuilds it from an ObjectNode with both keys fetched through required.
 */
package com.telnetro.core.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.required

/** A span of integers, [start] inclusive and [end] exclusive. */
data class IntegerRange(val start: Int, val end: Int) {
    fun serialize(generator: JsonGenerator) {
        generator.writeNumberField("start", start)
        generator.writeNumberField("end", end)
    }

    companion object {
        fun parse(node: ObjectNode): IntegerRange = IntegerRange(
            node.required("start", "IntegerRange").asInt(),
            node.required("end", "IntegerRange").asInt(),
        )
    }
}
