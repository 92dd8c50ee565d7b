/*
 * Reads and writes the JSON form of a zip archive's size paired with its ZipArchiveInformation.
 * Input comes from a Jackson object tree and output goes to a streaming JsonGenerator. parse and
 * serialize use the same two keys, so written output can be read back.
 */
package com.telnetro.core.io.resourceprovider.zip

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ZipArchiveInformationEnvelope(
    val zipArchiveSize: Long,
    val zipArchiveInformation: ZipArchiveInformation
) {
    companion object {
        /**
         * Both keys must be present or an IOException naming the key is thrown. zipArchiveSize is
         * converted with asLong, so a non-numeric value becomes 0 instead of failing.
         * zipArchiveInformation must be a JSON object before it reaches
         * ZipArchiveInformation.parse.
         */
        fun parse(node: ObjectNode): ZipArchiveInformationEnvelope {
            val zipArchiveSizeNode = node.get("zipArchiveSize") ?: throw IOException("JsonParser: Property missing when parsing ZipArchiveInformationEnvelope: 'zipArchiveSize'")
            val zipArchiveSize = zipArchiveSizeNode.asLong()
            val zipArchiveInformationNode = node.get("zipArchiveInformation") ?: throw IOException("JsonParser: Property missing when parsing ZipArchiveInformationEnvelope: 'zipArchiveInformation'")
            if (zipArchiveInformationNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing ZipArchiveInformation. Actual: $zipArchiveInformationNode")
            val zipArchiveInformation = ZipArchiveInformation.parse(zipArchiveInformationNode)
            return ZipArchiveInformationEnvelope(zipArchiveSize=zipArchiveSize, zipArchiveInformation=zipArchiveInformation)
        }
    }

    /**
     * Writes only field names and values, so the caller must already have opened the enclosing
     * object. The braces of the nested information object are written here, around the call to
     * ZipArchiveInformation.serialize.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("zipArchiveSize")
        generator.writeNumber(this.zipArchiveSize)
        generator.writeFieldName("zipArchiveInformation")
        generator.writeStartObject()
        this.zipArchiveInformation.serialize(generator)
        generator.writeEndObject()
    }
}
