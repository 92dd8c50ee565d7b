/*
 * Writes a locator's href and selectors into a Jackson object the caller opened, and reads them
 * back.
 */
package com.telnetro.core.locator

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.required

/**
 * A position in a publication: the document's [href] and the selectors that narrow it inside
 * that document. Also stored by the app as Jackson JSON (bookmarks, chapters).
 */
data class SimpleLocatorData(
    val href: String,
    val selectors: List<String> = emptyList(),
) {
    fun serialize(generator: JsonGenerator) {
        generator.writeStringField("href", href)
        generator.writeFieldName("selectors")
        generator.writeStartArray()
        selectors.forEach { generator.writeString(it) }
        generator.writeEndArray()
    }

    companion object {
        /**
         * Both keys are required, so the default empty selector list never applies here. A
         * selectors node with no elements, such as a number, yields an empty list.
         */
        fun parse(node: ObjectNode): SimpleLocatorData = SimpleLocatorData(
            node.required("href", "SimpleLocatorData").asText(),
            node.required("selectors", "SimpleLocatorData").map { it.asText() },
        )
    }
}
