/*
 * Wraps the EPUB reflow plugin options and converts them to and from JSON, nesting them under a
 * plugins object.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public data class EpubReflowOptions(

    public val plugins: EpubReflowPluginOptions = EpubReflowPluginOptions()

) {

    @Throws(IOException::class)
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("plugins")
        // The plugin serializer writes bare fields, so this opens and closes the object around
        // them, matching the ObjectNode that parse requires.
        generator.writeStartObject()
        run {
            plugins.serialize(generator)
        }
        generator.writeEndObject()
    }

    public companion object {
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): EpubReflowOptions {
            return EpubReflowOptions(
                plugins = run {
                    val n = node.get("plugins")
                    if (n == null) EpubReflowPluginOptions() else {
                        // A plugins value that is present but not an object, such as an array,
                        // fails the whole parse instead of falling back to defaults.
                        if (n !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing EpubReflowPluginOptions. Actual: " + n)
                        EpubReflowPluginOptions.parse(n)
                    }
                }
            )
        }
    }
}
