/*
 * Lists the source directives a remote-resource whitelist entry can carry, each tied to its
 * hyphenated JSON text, and converts between a constant and that text.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

public enum class EpubRemoteResourceWhitelistDirectiveDirective(public val `value`: String) {
    DEFAULT_SRC("default-src"),

    SCRIPT_SRC("script-src"),

    STYLE_SRC("style-src"),

    IMG_SRC("img-src"),

    CONNECT_SRC("connect-src"),

    FONT_SRC("font-src"),

    OBJECT_SRC("object-src"),

    MEDIA_SRC("media-src"),

    CHILD_SRC("child-src");

    @Throws(IOException::class)
    public fun serialize(generator: JsonGenerator) {
        // Writes only a string value, so the caller must already have written the field name or be
        // inside an array.
        generator.writeString(value)
    }

    public companion object {

        // Maps each serialized value to its enum constant
        private val valueMapper: HashMap<String, EpubRemoteResourceWhitelistDirectiveDirective> by lazy {
            // Built on first use from values(); each of the nine value strings is distinct, so no
            // constant overwrites another.
            val map = HashMap<String, EpubRemoteResourceWhitelistDirectiveDirective>()
            for (directive in values()) {
                map[directive.value] = directive
            }
            map
        }

        @Throws(IOException::class)
        public fun parse(node: JsonNode): EpubRemoteResourceWhitelistDirectiveDirective {
            // Lookup goes through asText, so a node whose text matches no value, for example
            // "frame-src", throws rather than returning null.
            return valueMapper[node.asText()] ?:
                throw IOException("JsonParser: Unexpected enum value for EpubRemoteResourceWhitelistDirectiveDirective: '" + node + "'")
        }
    }
}
