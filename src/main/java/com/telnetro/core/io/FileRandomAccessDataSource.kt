/*
 * Serves byte ranges of a file opened read-only, with its size read once when the object is built.
 */
package com.telnetro.core.io

import java.io.File
import java.io.RandomAccessFile

/**
 * A [RandomAccessDataSource] over a file on the device (a downloaded e-book).
 */
class FileRandomAccessDataSource(file: File) : RandomAccessDataSource {
    private val access = RandomAccessFile(file, "r")

    override val size: Long = access.length()

    /**
     * Locked on access because seek and readFully share one file position, which concurrent calls
     * would otherwise move under each other.
     */
    override fun fetchChunk(startOffset: Long, endOffset: Long): ByteArray = synchronized(access) {
        // endOffset is clamped to size: with size 100, a request from 90 to 120 reads 10 bytes
        // starting at offset 90.
        val bytes = ByteArray((minOf(endOffset, size) - startOffset).toInt())
        access.seek(startOffset)
        access.readFully(bytes)
        bytes
    }
}
