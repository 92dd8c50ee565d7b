package com.telnetro.core.io.internal

/**
 * Constant values representing where different fields are located in the ZIP local header.
 */
internal object LocalHeaderOffset {
  // size::4
  const val LOCAL_FILE_HEADER_SIGNATURE_4B = 0

  // size::2
  const val VERSION_NEEDED_TO_EXTRACT_2B = 4

  // size::2
  const val GENERAL_PURPOSE_BIT_FLAG_2B = 4 + 2

  // size::2
  const val COMPRESSION_METHOD_2B = 8

  // size::2
  const val LAST_MOD_FILE_TIME_2B = 10

  // size::2
  const val LAST_MODE_FILE_DATE_2B = 12

  // size::4
  const val CRC_32_4B = 14

  // size::4
  const val COMPRESSED_SIZE_4B = 18

  // size::4
  const val UNCOMPRESSED_SIZE_4B = 22

  // size::2
  const val FILE_NAME_LENGTH_2B = 26

  // size::2
  const val EXTRA_FIELD_LENGTH_2B = 28

  /**
   * Sum of the fixed fields, 4+2+2+2+2+2+4+4+4+2+2 = 30; the file name and extra field follow at
   * this offset.
   */
  const val HEADER_CONSTANT_SIZE = 30
}
