/*
 * Converts a content document's spine position and rendering attributes between a Jackson object
 * tree and a JsonGenerator stream. parse reads eight properties by key and passes the layout,
 * spread-slot and synthetic-spread values to each type's own parse. serialize writes the same keys
 * in the same order and passes those three values back to each type's serialize. Output from
 * serialize, written inside an object, has the shape that parse accepts.
 */
package com.telnetro.core.publication.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ContentDocumentData(
    val hasRemoteResources: Boolean,
    val inLinearContent: Boolean,
    val indexInSpine: Int,
    val layout: ContentDocumentLayout,
    val mediaType: String?,
    val pageSpreadSlot: PageSpreadSlot,
    val scripted: Boolean,
    val syntheticSpreadBehavior: SyntheticSpreadBehavior
) {
    companion object {
        /**
         * Every key is required, including mediaType, and a missing key throws an IOException that
         * names it. Scalar values are coerced, not checked: asBoolean turns anything that is not
         * boolean-like into false, and asInt turns non-numeric text into 0. A malformed value
         * therefore passes without an error.
         */
        fun parse(node: ObjectNode): ContentDocumentData {
            val hasRemoteResourcesNode = node.get("hasRemoteResources") ?: throw IOException("JsonParser: Property missing when parsing ContentDocumentData: 'hasRemoteResources'")
            val hasRemoteResources = hasRemoteResourcesNode.asBoolean()
            val inLinearContentNode = node.get("inLinearContent") ?: throw IOException("JsonParser: Property missing when parsing ContentDocumentData: 'inLinearContent'")
            val inLinearContent = inLinearContentNode.asBoolean()
            val indexInSpineNode = node.get("indexInSpine") ?: throw IOException("JsonParser: Property missing when parsing ContentDocumentData: 'indexInSpine'")
            val indexInSpine = indexInSpineNode.asInt()
            val layoutNode = node.get("layout") ?: throw IOException("JsonParser: Property missing when parsing ContentDocumentData: 'layout'")
            // The raw node is passed on without checking that it is an object, so
            // ContentDocumentLayout.parse decides which JSON shapes it accepts. PageSpreadSlot and
            // SyntheticSpreadBehavior are handled the same way below.
            val layout = ContentDocumentLayout.parse(layoutNode)
            val mediaTypeNode = node.get("mediaType") ?: throw IOException("JsonParser: Property missing when parsing ContentDocumentData: 'mediaType'")
            // An explicit JSON null gives a Kotlin null. Any other value gives its text:
            // "application/xhtml+xml" stays as written, and a number such as 5 becomes "5".
            val mediaType = if (mediaTypeNode.isNull) { null } else { mediaTypeNode.asText() }
            val pageSpreadSlotNode = node.get("pageSpreadSlot") ?: throw IOException("JsonParser: Property missing when parsing ContentDocumentData: 'pageSpreadSlot'")
            val pageSpreadSlot = PageSpreadSlot.parse(pageSpreadSlotNode)
            val scriptedNode = node.get("scripted") ?: throw IOException("JsonParser: Property missing when parsing ContentDocumentData: 'scripted'")
            val scripted = scriptedNode.asBoolean()
            val syntheticSpreadBehaviorNode = node.get("syntheticSpreadBehavior") ?: throw IOException("JsonParser: Property missing when parsing ContentDocumentData: 'syntheticSpreadBehavior'")
            val syntheticSpreadBehavior = SyntheticSpreadBehavior.parse(syntheticSpreadBehaviorNode)
            return ContentDocumentData(hasRemoteResources=hasRemoteResources, inLinearContent=inLinearContent, indexInSpine=indexInSpine, layout=layout, mediaType=mediaType, pageSpreadSlot=pageSpreadSlot, scripted=scripted, syntheticSpreadBehavior=syntheticSpreadBehavior)
        }
    }

    /**
     * Assumes the caller has already opened the enclosing object. Each delegated serialize call
     * must write exactly one value after its field name, or the generator's object structure
     * breaks.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("hasRemoteResources")
        generator.writeBoolean(this.hasRemoteResources)
        generator.writeFieldName("inLinearContent")
        generator.writeBoolean(this.inLinearContent)
        generator.writeFieldName("indexInSpine")
        generator.writeNumber(this.indexInSpine)
        generator.writeFieldName("layout")
        this.layout.serialize(generator)
        // mediaType is always written, as null when absent, because parse rejects a missing key.
        // Leaving the key out would make the output unreadable by parse.
        if (this.mediaType != null) {
            generator.writeFieldName("mediaType")
            generator.writeString(this.mediaType)
        } else {
            generator.writeNullField("mediaType")
        }
        generator.writeFieldName("pageSpreadSlot")
        this.pageSpreadSlot.serialize(generator)
        generator.writeFieldName("scripted")
        generator.writeBoolean(this.scripted)
        generator.writeFieldName("syntheticSpreadBehavior")
        this.syntheticSpreadBehavior.serialize(generator)
    }
}
