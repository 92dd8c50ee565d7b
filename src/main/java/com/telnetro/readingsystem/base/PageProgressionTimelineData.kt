/*
 * Holds the page count of a reader view's page progression timeline and the page range the view
 * shows, each written and read as plain number fields.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.required

/** The page progression timeline of a reader view: how many pages the publication has. */
data class PageProgressionTimelineData(val totalPageCount: Int) {
    fun serialize(generator: JsonGenerator) {
        generator.writeNumberField("totalPageCount", totalPageCount)
    }

    companion object {
        fun parse(node: ObjectNode) = PageProgressionTimelineData(node.required("totalPageCount", "PageProgressionTimelineData").asInt())
    }
}

/** The pages of the page progression timeline a reader view shows, [start] inclusive, [end] exclusive. */
data class PageProgressionTimelineRangeData(val start: Int, val end: Int) {
    fun serialize(generator: JsonGenerator) {
        generator.writeNumberField("start", start)
        generator.writeNumberField("end", end)
    }

    companion object {
        /**
         * start and end are read on their own and never compared, so an end below start parses as
         * given; with start 3 and end 5 the view shows pages 3 and 4.
         */
        fun parse(node: ObjectNode) = PageProgressionTimelineRangeData(
            node.required("start", "PageProgressionTimelineRangeData").asInt(),
            node.required("end", "PageProgressionTimelineRangeData").asInt(),
        )
    }
}
