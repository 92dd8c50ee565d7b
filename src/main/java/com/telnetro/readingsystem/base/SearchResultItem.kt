/*
 * Represents one search match and converts it to JSON fields, back from JSON, or to a map keyed by
 * agentId, resultId and locator.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.required
import com.telnetro.nativebridge.message.requiredObject
import com.telnetro.nativebridge.message.writeObject

/** One match of a search in a publication: its id within the search and where it is. */
data class SearchResultItem(val resultId: Int, val locator: SimpleLocatorData) {
    /** The match as the search page's callback receives it, tagged with the search agent's id. */
    fun toMap(agentId: Int): Map<String, Any?> = mapOf(
        "agentId" to agentId,
        "resultId" to resultId,
        "locator" to locator,
    )

    /**
     * Writes resultId and then the locator as a nested object; toMap instead puts the locator
     * object itself into the map, without converting it.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeNumberField("resultId", resultId)
        generator.writeObject("locator") { locator.serialize(it) }
    }

    companion object {
        /**
         * The locator goes through requiredObject, with SimpleLocatorData as the expected type
         * name, before SimpleLocatorData.parse builds it.
         */
        fun parse(node: ObjectNode) = SearchResultItem(
            node.required("resultId", "SearchResultItem").asInt(),
            SimpleLocatorData.parse(node.requiredObject("locator", "SearchResultItem", "SimpleLocatorData")),
        )
    }
}
