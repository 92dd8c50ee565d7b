/*
 * Holds three PDF publication settings (chunk size, font-face disabling, deterministic chunk
 * requests) and converts them to and from JSON. The constructor and parse share the same defaults,
 * so an empty object gives the same options as a no-argument constructor.
 */
package com.telnetro.core.publication.pdf

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

data class PdfPublicationOptions(
  val chunkSize: Int = 128000,
  val disableFontFace: Boolean = false,
  val enableDeterministicChunkRequests: Boolean = false
) {

  /**
   * Writes only name/value pairs; the caller must have opened the enclosing JSON object and must
   * close it afterwards.
   */
  fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("chunkSize"); generator.writeNumber(chunkSize)
    generator.writeFieldName("disableFontFace"); generator.writeBoolean(disableFontFace)
    generator.writeFieldName("enableDeterministicChunkRequests"); generator.writeBoolean(enableDeterministicChunkRequests)
  }

  companion object {

    fun parse(node: ObjectNode): PdfPublicationOptions {
      // A missing key falls back to the default. A key that is present but non-numeric or JSON
      // null is not absent, so asInt turns it into 0 instead.
      val chunkSize = node["chunkSize"]?.asInt() ?: 128000
      val disableFontFace = node["disableFontFace"]?.asBoolean() ?: false
      val enableDeterministicChunkRequests = node["enableDeterministicChunkRequests"]?.asBoolean() ?: false

      return PdfPublicationOptions(
        chunkSize = chunkSize,
        disableFontFace = disableFontFace,
        enableDeterministicChunkRequests = enableDeterministicChunkRequests
      )
    }
  }

}
