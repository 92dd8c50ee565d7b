package com.telnetro.core.io.resourceprovider.zip

/**
 * One file of a zip archive as its central directory lists it: how it is stored (0 stored, 8
 * deflated), its sizes, where its local header starts in the archive, and where that header
 * starts in the first chunk read for it.
 */
data class ZipEntry(
    val compressionMethod: Int,
    val compressedSize: Long,
    val uncompressedSize: Long,
    val localHeaderOffset: Long,
    val startOffsetInChunk: Int = 0,
)
