/*
 * Names the three navigation collections and converts them to and from the JSON strings the engine
 * uses; FetchNavigationItemReferencesResultData tags each item with one.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * The navigation collection a navigation item belongs to.
 */
enum class NavigationCollectionType(val `value`: String) {
    TOC("TOC"),
    PAGE_LIST("PAGE_LIST"),
    LANDMARKS("LANDMARKS");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, NavigationCollectionType> by lazy { values().associateBy { it.value } }

        /**
         * Exact match only: "TOC" gives TOC, while "toc" throws an IOException.
         */
        fun parse(node: JsonNode): NavigationCollectionType =
            valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for NavigationCollectionType: '" + node + "'")
    }
}
