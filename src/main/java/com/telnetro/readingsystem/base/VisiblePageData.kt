/*
 * Describes one page currently on screen: where it sits in its reflowed document and in the spine,
 * which spread slot it fills, and locators for its start and for its whole range. serialize and
 * parse convert it to and from Jackson JSON under the same five keys, with both locators as nested
 * objects and the spread slot left to PageSpreadSlot's own format. parse reads the keys in the
 * same order that serialize writes them and throws IOException at the first missing one, so a
 * partly valid node yields no object.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.core.publication.base.PageSpreadSlot
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public data class VisiblePageData(
    /**
     * The index of the page in the scope of reflowed document that the page is part of.
     */
    public val pageIndexInReflowedDocument: Int,
    /**
     * The page spread slot of this page.
     */
    public val pageSpreadSlot: PageSpreadSlot,
    /**
     * The locator that contains the range that spans the entire page.
     */
    public val rangeLocator: SimpleLocatorData,
    /**
     * The index of the spine item of the page.
     */
    public val readerDocumentIndexInSpine: Int,
    /**
     * The locator that represents the start of the page.
     */
    public val startLocator: SimpleLocatorData,
) {
    /**
     * Writes fields only; the caller opens and closes the surrounding object.
     */
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("pageIndexInReflowedDocument")
        generator.writeNumber(
            this.pageIndexInReflowedDocument,
        )
        generator.writeFieldName("pageSpreadSlot")
        // There is no start or end object here, unlike the locators, so whatever
        // PageSpreadSlot.serialize writes becomes the value directly.
        this.pageSpreadSlot.serialize(generator)
        generator.writeFieldName("rangeLocator")
        generator.writeStartObject()
        this.rangeLocator.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("readerDocumentIndexInSpine")
        generator.writeNumber(
            this.readerDocumentIndexInSpine,
        )
        generator.writeFieldName("startLocator")
        generator.writeStartObject()
        this.startLocator.serialize(generator)
        generator.writeEndObject()
    }

    public companion object {
        public fun parse(node: ObjectNode): VisiblePageData {
            val pageIndexInReflowedDocumentValueNode = node.get("pageIndexInReflowedDocument")
            if (pageIndexInReflowedDocumentValueNode == null) {
                throw IOException("JsonParser: Property missing when parsing VisiblePageData: 'pageIndexInReflowedDocument'")
            }
            // asInt truncates fractions, so 4.5 becomes index 4, and an explicit JSON null passes
            // the missing-key check and becomes 0.
            val pageIndexInReflowedDocumentValue = pageIndexInReflowedDocumentValueNode.asInt()

            val pageSpreadSlotValueNode = node.get("pageSpreadSlot")
            if (pageSpreadSlotValueNode == null) {
                throw IOException("JsonParser: Property missing when parsing VisiblePageData: 'pageSpreadSlot'")
            }

            // The raw node goes to PageSpreadSlot.parse without a type check, so rejecting a wrong
            // shape is up to that method.
            val pageSpreadSlotValue = PageSpreadSlot.parse(pageSpreadSlotValueNode)

            val rangeLocatorValueNode = node.get("rangeLocator")
            if (rangeLocatorValueNode == null) {
                throw IOException("JsonParser: Property missing when parsing VisiblePageData: 'rangeLocator'")
            }
            // Both locators must be JSON objects, matching the nested objects that serialize
            // writes for them.
            if (rangeLocatorValueNode !is ObjectNode) {
                throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: ${rangeLocatorValueNode}")
            }

            val rangeLocatorValue = SimpleLocatorData.parse(rangeLocatorValueNode)

            val readerDocumentIndexInSpineValueNode = node.get("readerDocumentIndexInSpine")
            if (readerDocumentIndexInSpineValueNode == null) {
                throw IOException("JsonParser: Property missing when parsing VisiblePageData: 'readerDocumentIndexInSpine'")
            }
            val readerDocumentIndexInSpineValue = readerDocumentIndexInSpineValueNode.asInt()

            val startLocatorValueNode = node.get("startLocator")
            if (startLocatorValueNode == null) {
                throw IOException("JsonParser: Property missing when parsing VisiblePageData: 'startLocator'")
            }
            if (startLocatorValueNode !is ObjectNode) {
                throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: ${startLocatorValueNode}")
            }

            val startLocatorValue = SimpleLocatorData.parse(startLocatorValueNode)

            // Arguments follow the constructor's declaration order; rangeLocator and startLocator
            // share a type, so swapping them would still compile.
            return VisiblePageData(
                pageIndexInReflowedDocumentValue,
                pageSpreadSlotValue,
                rangeLocatorValue,
                readerDocumentIndexInSpineValue,
                startLocatorValue,
            )
        }
    }
}
