/*
 * Converts text-to-speech timeline transformation options, which hold just an optional image
 * alt-text prefix, to and from JSON with Jackson. serialize writes into an object the caller has
 * opened, and parse reads it back.
 */
package com.telnetro.readingsystem.engine

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

public data class SyncMediaTtsTimelineContentTransformationOptions(
    public val imageAltTextPrefix: String? = null
) {
    public fun serialize(generator: JsonGenerator) {
        // Unlike the renderer options, a null prefix is left out entirely rather than written as
        // JSON null.
        if (imageAltTextPrefix != null) {
            generator.writeFieldName("imageAltTextPrefix")
            generator.writeString(imageAltTextPrefix)
        }
    }

    public companion object {
        public fun parse(node: ObjectNode): SyncMediaTtsTimelineContentTransformationOptions {
            // A missing key gives null, and any node that is present is turned into text through
            // asText.
            val imageAltTextPrefix = node.get("imageAltTextPrefix")?.asText()
            return SyncMediaTtsTimelineContentTransformationOptions(
                imageAltTextPrefix = imageAltTextPrefix
            )
        }
    }
}
