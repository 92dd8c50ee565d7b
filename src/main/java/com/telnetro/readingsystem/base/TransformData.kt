/*
 * Holds a scale factor and an x and y offset as doubles and converts them to and from Jackson
 * JSON. serialize writes the three fields into an object the caller has already opened, and parse
 * reads the same three keys back, so the output of one is valid input to the other.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public data class TransformData(
    public val scale: Double,
    public val x: Double,
    public val y: Double,
) {
    /**
     * Writes only field names and values, in the order scale, x, y; the caller must call
     * writeStartObject before and writeEndObject after.
     */
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("scale")
        generator.writeNumber(
            this.scale,
        )
        generator.writeFieldName("x")
        generator.writeNumber(
            this.x,
        )
        generator.writeFieldName("y")
        generator.writeNumber(
            this.y,
        )
    }

    public companion object {
        public fun parse(node: ObjectNode): TransformData {
            // Only an absent key throws; an explicit JSON null passes this check and asDouble
            // turns it into 0.0.
            val scaleValueNode = node.get("scale")
            if (scaleValueNode == null) {
                throw IOException("JsonParser: Property missing when parsing TransformData: 'scale'")
            }
            val scaleValue = scaleValueNode.asDouble()

            val xValueNode = node.get("x")
            if (xValueNode == null) {
                throw IOException("JsonParser: Property missing when parsing TransformData: 'x'")
            }
            val xValue = xValueNode.asDouble()

            val yValueNode = node.get("y")
            if (yValueNode == null) {
                throw IOException("JsonParser: Property missing when parsing TransformData: 'y'")
            }
            val yValue = yValueNode.asDouble()

            return TransformData(
                scaleValue,
                xValue,
                yValue,
            )
        }
    }
}
