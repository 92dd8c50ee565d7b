/*
 * Models the settings for an EPUB content position timeline as one sealed type, with a subclass
 * for each unit: characters, documents, pages and words. Each subclass fixes its unit in its
 * constructor, so callers pick the unit by picking the subclass. serialize runs from the shared
 * base fields down to the subclass extras, and it writes into a JSON object the caller has already
 * opened. Each subclass's companion parse rebuilds only that subclass from an ObjectNode.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.telnetro.readingsystem.base.ContentPositionTimelineUnit
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public sealed class EpubContentPositionTimelineOptions(
    public val serializedData: String? = null,
    public val unit: ContentPositionTimelineUnit
) {
    /**
     * Writes serializedData only when it is not null, then always writes the unit through the
     * unit's own serialize. Subclasses call this first, so these keys come before their own.
     */
    public open fun serialize(generator: JsonGenerator) {
        if (serializedData != null) {
            generator.writeFieldName("serializedData")
            generator.writeString(serializedData)
        }
        generator.writeFieldName("unit")
        unit.serialize(generator)
    }

    /**
     * Character timelines carry mapping options, which default to a newly built instance when none
     * are given.
     */
    public class Characters(
        serializedData: String? = null,
        public val mappingOptions: EpubCharactersContentPositionTimelineMappingOptions = EpubCharactersContentPositionTimelineMappingOptions()
    ) :
        EpubContentPositionTimelineOptions(
            serializedData = serializedData,
            unit = ContentPositionTimelineUnit.CHARACTERS
        ) {
        /**
         * mappingOptions is never null, so it is always written, as a nested object after the base
         * fields.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("mappingOptions")
            generator.writeStartObject()
            mappingOptions.serialize(generator)
            generator.writeEndObject()
        }

        public companion object {
            /**
             * The unit key is never read here: calling this parse already means the unit is
             * characters.
             */
            fun parse(node: ObjectNode): Characters {
                val serializedData = node.get("serializedData")?.asText()
                // A missing key gives the default mapping options, but an explicit JSON null is
                // not an ObjectNode and so throws IOException. The renderer options parse, by
                // contrast, treats null as absent.
                val mappingOptions = node.get("mappingOptions").let { subNode -> if (subNode == null) EpubCharactersContentPositionTimelineMappingOptions() else if (subNode is ObjectNode) EpubCharactersContentPositionTimelineMappingOptions.parse(subNode) else throw IOException("JsonParser: Expected an object when parsing EpubCharactersContentPositionTimelineMappingOptions. Actual: ${subNode}") }
                return Characters(
                    serializedData = serializedData,
                    mappingOptions = mappingOptions
                )
            }
        }
    }

    /**
     * Document timelines add nothing to the base fields, so only serializedData and the unit are
     * stored.
     */
    public class Documents(serializedData: String? = null) :
        EpubContentPositionTimelineOptions(
            serializedData = serializedData,
            unit = ContentPositionTimelineUnit.DOCUMENTS
        ) {
        /**
         * Only the base fields are written, so the output matches the base class's serialize.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        public companion object {
            fun parse(node: ObjectNode): Documents {
                val serializedData = node.get("serializedData")?.asText()
                return Documents(
                    serializedData = serializedData
                )
            }
        }
    }

    /**
     * Page timelines, like document timelines, hold only the base fields, with the unit fixed to
     * pages.
     */
    public class Pages(serializedData: String? = null) :
        EpubContentPositionTimelineOptions(
            serializedData = serializedData,
            unit = ContentPositionTimelineUnit.PAGES
        ) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        public companion object {
            fun parse(node: ObjectNode): Pages {
                val serializedData = node.get("serializedData")?.asText()
                return Pages(
                    serializedData = serializedData
                )
            }
        }
    }

    /**
     * Word timelines mirror the character timelines, using word mapping options that default to a
     * newly built instance.
     */
    public class Words(
        serializedData: String? = null,
        public val mappingOptions: EpubWordsContentPositionTimelineMappingOptions = EpubWordsContentPositionTimelineMappingOptions()
    ) :
        EpubContentPositionTimelineOptions(
            serializedData = serializedData,
            unit = ContentPositionTimelineUnit.WORDS
        ) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("mappingOptions")
            generator.writeStartObject()
            mappingOptions.serialize(generator)
            generator.writeEndObject()
        }

        public companion object {
            fun parse(node: ObjectNode): Words {
                val serializedData = node.get("serializedData")?.asText()
                // The mapping options follow the same rules as for characters: missing means
                // default, an object is parsed, and any other node, JSON null included, throws
                // IOException.
                val mappingOptions = node.get("mappingOptions").let { subNode -> if (subNode == null) EpubWordsContentPositionTimelineMappingOptions() else if (subNode is ObjectNode) EpubWordsContentPositionTimelineMappingOptions.parse(subNode) else throw IOException("JsonParser: Expected an object when parsing EpubWordsContentPositionTimelineMappingOptions. Actual: ${subNode}") }
                return Words(
                    serializedData = serializedData,
                    mappingOptions = mappingOptions
                )
            }
        }
    }
}
