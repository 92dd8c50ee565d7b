/*
 * Models the page's reports about one search agent's matches within one document of one
 * publication: either a full replacement list of matches or their removal. The base class writes
 * the three identifying ids after the base message fields, so both notifications share that
 * prefix. Each parse reads the same three ids by name before any payload.
 */
package com.telnetro.nativebridge.message.search

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.required
import com.telnetro.readingsystem.base.SearchResultItem
import java.io.IOException

/** What the page reports about the searches of a search agent in one document of a publication. */
sealed class SearchIncomingNotification(
    type: String,
    val agentId: Int,
    val publicationId: Int,
    val readerDocumentIndex: Int,
) : NativeBridgeMessage(type) {
    /**
     * Written in this fixed order, agentId, publicationId, readerDocumentIndex, before any field
     * of a subclass.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        generator.writeNumberField("agentId", agentId)
        generator.writeNumberField("publicationId", publicationId)
        generator.writeNumberField("readerDocumentIndex", readerDocumentIndex)
    }

    /** The agent's matches in the document are now [items]. */
    class AgentReplaceAnnotations(agentId: Int, publicationId: Int, readerDocumentIndex: Int, val items: List<SearchResultItem>) :
        SearchIncomingNotification(TYPE, agentId, publicationId, readerDocumentIndex) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // Items are written as a JSON array, with each object opened and closed here, so
            // SearchResultItem.serialize must write only the item's fields.
            generator.writeFieldName("items")
            generator.writeStartArray()
            items.forEach {
                generator.writeStartObject()
                it.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        }

        companion object {
            const val TYPE = "ISearchAgentReplaceAnnotationsNotification"

            fun parse(node: ObjectNode) = AgentReplaceAnnotations(
                node.required("agentId", "AgentReplaceAnnotations").asInt(),
                node.required("publicationId", "AgentReplaceAnnotations").asInt(),
                node.required("readerDocumentIndex", "AgentReplaceAnnotations").asInt(),
                node.required("items", "AgentReplaceAnnotations").map {
                    // map walks the node's elements, so an empty array yields an empty list, and
                    // an element that is not an object stops parsing with an IOException that
                    // includes it.
                    SearchResultItem.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SearchResultItem. Actual: $it"))
                },
            )
        }
    }

    /** The agent's matches in the document are removed. */
    class AgentRemoveAnnotations(agentId: Int, publicationId: Int, readerDocumentIndex: Int) :
        SearchIncomingNotification(TYPE, agentId, publicationId, readerDocumentIndex) {
        companion object {
            const val TYPE = "ISearchAgentRemoveAnnotationsNotification"

            /**
             * Only the three ids are read; any other keys in the node are ignored.
             */
            fun parse(node: ObjectNode) = AgentRemoveAnnotations(
                node.required("agentId", "AgentRemoveAnnotations").asInt(),
                node.required("publicationId", "AgentRemoveAnnotations").asInt(),
                node.required("readerDocumentIndex", "AgentRemoveAnnotations").asInt(),
            )
        }
    }
}
