/*
 * Stores ZIP archive information as bytes laid out as a 4-byte tag, one format version byte, and
 * then an envelope encoded as Jackson JSON. One constructor adopts existing bytes and the other
 * serializes an envelope. envelope() checks the length, tag and version in that order before it
 * parses the payload.
 */
package com.telnetro.core.io.internal

import com.telnetro.core.io.ZipResourceProviderException
import com.telnetro.core.io.resourceprovider.zip.ZipArchiveInformationEnvelope
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue

internal class SerializedZipArchiveInformation {
  /**
   * Mutable, and envelope() always decodes the current value.
   */
  var rawValue: ByteArray

  constructor(rawValue: ByteArray) {
    this.rawValue = rawValue
  }

  constructor(envelope: ZipArchiveInformationEnvelope) {
    var rawValue = byteArrayOf()

    // Layout: tag bytes, one format version byte, then the JSON payload.
    val tagBytes = "CZAI".toByteArray()
    rawValue += tagBytes

    // Used to describe the format of the serialized data.
    // (version 1)
    rawValue += 0x01

    try {
      // Any serialization failure surfaces as a plain Exception with a fixed message.
      this.rawValue = rawValue + jacksonObjectMapper().writeValueAsBytes(envelope)
    } catch (e: Exception) {
      throw Exception("Unexpected encoding error")
    }
  }

  fun envelope(): ZipArchiveInformationEnvelope {
    // At least one payload byte is required: a 5-byte value holding only the tag and version is
    // rejected.
    if (rawValue.size <= DATA_OFFSET) {
      throw ZipResourceProviderException.SerializedZipArchiveInformationException.InvalidSerializedZipArchiveInformationData()
    }

    // The literal 4 equals TAG_SIZE.
    val tagBytes = rawValue.copyOfRange(0, 4)

    if (String(tagBytes) != TAG) {
      throw ZipResourceProviderException.SerializedZipArchiveInformationException.InvalidSerializedZipArchiveInformationTag()
    }

    val formatVersion = rawValue[FORMAT_VERSION_OFFSET]

    if (formatVersion != FORMAT_VERSION.toByte()) {
      throw ZipResourceProviderException.SerializedZipArchiveInformationException.InvalidSerializedZipArchiveInformationVersion()
    }

    // Malformed JSON raises Jackson's own exception rather than a provider exception.
    return jacksonObjectMapper().readValue<ZipArchiveInformationEnvelope>(
      rawValue.copyOfRange(
        DATA_OFFSET,
        rawValue.size
      )
    )
  }

  companion object {
    const val TAG_SIZE = 4
    const val TAG = "CZAI"
    const val FORMAT_VERSION_OFFSET = TAG_SIZE
    const val FORMAT_VERSION = 1
    /**
     * For example, the version byte sits at index 4, and the JSON starts at index 5.
     */
    const val DATA_OFFSET = TAG_SIZE + 1
  }
}
