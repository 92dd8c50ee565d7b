/*
 * Moves a text with optional direction and language to and from JSON: serialize writes three
 * string fields into an object the caller has opened, and parse reads them back.
 */
package com.telnetro.core.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.required

/** A text with its writing direction and language tag, each null when unknown. */
data class LocalizableString(val dir: String?, val lang: String?, val value: String) {
    fun serialize(generator: JsonGenerator) {
        generator.writeStringField("dir", dir)
        generator.writeStringField("lang", lang)
        generator.writeStringField("value", value)
    }

    companion object {
        /**
         * dir and lang are turned into Kotlin null when their node is JSON null, since asText on a
         * null node would otherwise give the text null; value is read with asText whatever its
         * type.
         */
        fun parse(node: ObjectNode): LocalizableString = LocalizableString(
            node.required("dir", "LocalizableString").takeUnless { it.isNull }?.asText(),
            node.required("lang", "LocalizableString").takeUnless { it.isNull }?.asText(),
            node.required("value", "LocalizableString").asText(),
        )
    }
}
