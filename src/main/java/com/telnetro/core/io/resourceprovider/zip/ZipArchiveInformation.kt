/*
 * Keeps the central directory read from a zip archive and carries it through Jackson JSON.
 * serialize writes the fields into an object its caller opened, with one nested object per entry
 * path. parse reads the same shape back and throws the parsers' IOException when a property is
 * missing or an entry is not an object.
 */
package com.telnetro.core.io.resourceprovider.zip

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.required
import com.telnetro.nativebridge.message.requiredObject

/**
 * The central directory of a zip archive: where it starts (the end of the entries' data) and each
 * entry by its path.
 */
data class ZipArchiveInformation(
    val centralDirectoryOffset: Long,
    val entries: Map<String, ZipEntry>,
) {
    /**
     * Writes only the fields, so the caller opens and closes the surrounding object. Entries come
     * out in the map's iteration order.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeNumberField("centralDirectoryOffset", centralDirectoryOffset)
        generator.writeFieldName("entries")
        generator.writeStartObject()
        entries.forEach { (path, entry) ->
            generator.writeFieldName(path)
            generator.writeStartObject()
            generator.writeNumberField("compressionMethod", entry.compressionMethod)
            generator.writeNumberField("compressedSize", entry.compressedSize)
            generator.writeNumberField("uncompressedSize", entry.uncompressedSize)
            generator.writeNumberField("localHeaderOffset", entry.localHeaderOffset)
            generator.writeNumberField("startOffsetInChunk", entry.startOffsetInChunk)
            generator.writeEndObject()
        }
        generator.writeEndObject()
    }

    companion object {
        fun parse(node: ObjectNode): ZipArchiveInformation {
            // Read before centralDirectoryOffset, so a missing or non-object entries is reported
            // first. Entries keep the order of the JSON object's fields.
            val entries = node.requiredObject("entries", "ZipArchiveInformation", "ZipArchiveInformation.entries")
            return ZipArchiveInformation(
                node.required("centralDirectoryOffset", "ZipArchiveInformation").asLong(),
                entries.fieldNames().asSequence().associateWith { path ->
                    val entry = entries.requiredObject(path, "ZipArchiveInformation.entries", "ZipEntry")
                    // startOffsetInChunk is required here even though ZipEntry defaults it to 0.
                    ZipEntry(
                        entry.required("compressionMethod", "ZipEntry").asInt(),
                        entry.required("compressedSize", "ZipEntry").asLong(),
                        entry.required("uncompressedSize", "ZipEntry").asLong(),
                        entry.required("localHeaderOffset", "ZipEntry").asLong(),
                        entry.required("startOffsetInChunk", "ZipEntry").asInt(),
                    )
                },
            )
        }
    }
}
