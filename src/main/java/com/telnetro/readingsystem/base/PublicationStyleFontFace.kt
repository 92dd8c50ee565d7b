/*
 * Holds one font face declaration (family, media type and source string) and writes or reads it as
 * JSON fields with Jackson. serialize emits the three fields into an object the caller has already
 * opened and passes the media type to MediaType.serialize. parse reads the fields back from an
 * ObjectNode and throws IOException when any of the three keys is missing.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.io.base.MediaType
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class PublicationStyleFontFace(
        /**
         * Font family for the enclosed font.
         */
        val family: String,

        /**
         * Media type of the font.
         */
        val mediaType: MediaType,

        /**
         * Source of the font data.
         */
        val src: String) {

    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("family")
        generator.writeString(family)
        generator.writeFieldName("mediaType")
        mediaType.serialize(generator)
        generator.writeFieldName("src")
        generator.writeString(src)
    }
    companion object {
        /**
         * asText does not check the JSON type, so a number stored under family or src is accepted
         * in its text form; only an absent key makes parsing fail.
         */
        fun parse(node: ObjectNode): PublicationStyleFontFace {
            val family_node = node["family"] ?: throw IOException("JsonParser: Property missing when parsing PublicationStyleFontFace: 'family'")
            val family = family_node.asText()
            val mediaType_node = node["mediaType"] ?: throw IOException("JsonParser: Property missing when parsing PublicationStyleFontFace: 'mediaType'")
            val mediaType = MediaType.parse(mediaType_node)
            val src_node = node["src"] ?: throw IOException("JsonParser: Property missing when parsing PublicationStyleFontFace: 'src'")
            val src = src_node.asText()
            return PublicationStyleFontFace(family, mediaType, src)
        }
    }
}
