/*
 * Serves one zip entry's bytes from a random-access source that is split into chunks, optionally
 * limited to a byte range. asInputStream reads the first chunk and parses the local file header to
 * find where the entry's data starts. It then picks the chunk that holds the range start and gives
 * an initial slice to a ChunkedInputStream, which fetches later chunks lazily and trims the last
 * one to the resource size. Chunks are cached in the given LruCache, keyed by their offsets.
 * Compressed entries are inflated as raw deflate, and the response can be read only once.
 */
package com.telnetro.core.io

import android.util.Log
import android.util.LruCache
import app.resource.ChunkedInputStream
import com.telnetro.core.io.base.ByteRange
import com.telnetro.core.io.base.ResourceMetadata
import com.telnetro.core.io.resourceprovider.zip.ZipEntry
import java.io.IOException
import java.io.InputStream
import java.util.zip.Inflater
import java.util.zip.InflaterInputStream
import kotlin.math.min

class ZipResourceResponse(
    private val zipEntry: ZipEntry,
    options: ResourceRequestOptions,
    private val dataSource: RandomAccessDataSource,
    private val chunks: List<ByteRange>,
    override val metadata: ResourceMetadata,
    private val cache: LruCache<String, ByteArray>
) : ResourceResponse {
    /**
     * Any method other than 0 is inflated below as deflate.
     */
    private val isCompressed = zipEntry.compressionMethod != 0

    /**
     * Ranges and the end of the stream are measured in these stored bytes, not in decompressed
     * bytes.
     */
    private val storedFileSize: Long =
        if (isCompressed) zipEntry.compressedSize
        else zipEntry.uncompressedSize

    /**
     * An open end is closed at storedFileSize; for example, start 100 with no end on a 1000-byte
     * entry becomes 100-1000.
     */
    private val requestedRange: ByteRange? = options.range?.let {
        ByteRange(it.start, it.end ?: storedFileSize)
    }

    /**
     * Half-open test: start is inclusive and end is exclusive.
     */
    private fun ByteRange.contains(number: Long): Boolean {
        val start = start
        return number < end && start <= number
    }

    /**
     * Set by getFirstChunkData; every offset calculation that uses it must run afterwards.
     */
    private var headerSize = 0

    private var hasBeenRead = false

    /**
     * The key is the range text, for example "0-65536", so identical chunk ranges share one cache
     * entry.
     */
    private fun fetchChunk(chunk: ByteRange): ByteArray {
        val cacheKey = "${chunk.start}-${chunk.end}"
        synchronized(chunk) {
            return cache[cacheKey] ?: dataSource.fetchChunk(chunk.start, chunk.end).also {
                cache.put(cacheKey, it)
            }
        }
    }

    /**
     * Returns the first bytes the stream emits. With no range, this is the whole first-chunk
     * payload; otherwise it is the requested slice from the chunk that holds the range start, cut
     * off at that chunk's end.
     */
    private fun getInitialData(initialChunkIndex: Int): ByteArray {
        return requestedRange?.let { requestedRange ->
            return if (initialChunkIndex == 0) {
                // firstChunkData already starts after the header, so start 10 with size 20 copies
                // indices 10 to 30, capped at its size.
                val sliceStart = requestedRange.start.toInt()
                val sliceEnd = (sliceStart + requestedRange.getSize().toInt()).let {
                    // Adjust for if request the data in the first chunk that exceeds the size of the resource.
                    min(it, firstChunkData.size)
                }
                firstChunkData.copyOfRange(sliceStart, sliceEnd)
            } else {
                val chunk = chunks[initialChunkIndex]
                // Adds up the sizes of all earlier chunks; for example, two earlier chunks of 100
                // bytes give 200.
                val chunkStart = (initialChunkIndex - 1 downTo 0)
                    .map { chunks[it].getSize() }
                    .reduce { acc, value -> acc + value }
                val bytes = fetchChunk(chunk)
                // Converts to entry-data coordinates. For example, chunkStart 200, entry offset 30
                // and header 40 give 130, so range start 150 becomes index 20 of this chunk.
                val startOffset = chunkStart - zipEntry.startOffsetInChunk - headerSize
                val relativeRangeStart = (requestedRange.start - startOffset).toInt()
                val relativeRangeEnd = relativeRangeStart + requestedRange.getSize().toInt()
                bytes.copyOfRange(relativeRangeStart, min(relativeRangeEnd, bytes.size))
            }
        } ?: firstChunkData
    }

    /**
     * Assigned in asInputStream before getInitialData reads it.
     */
    private lateinit var firstChunkData: ByteArray

    /**
     * If the first chunk holds more than the entry, this stops at the entry's end so that
     * following archive bytes are excluded.
     */
    private fun getEndOffset(firstChunkData: ByteArray, fileStartOffset: Int): Int {
        return if (firstChunkData.size - fileStartOffset > storedFileSize) {
            (fileStartOffset + zipEntry.compressedSize).toInt()
        } else {
            firstChunkData.size
        }
    }

    /**
     * Sets headerSize from the local header found in the first chunk.
     */
    private fun getFirstChunkData(): ByteArray {
        val chunkData = fetchChunk(chunks.first())
        headerSize = getHeaderSize(chunkData, zipEntry.startOffsetInChunk)
        val endOffset = getEndOffset(chunkData, zipEntry.startOffsetInChunk + headerSize)
        return chunkData.copyOfRange(zipEntry.startOffsetInChunk + headerSize, endOffset)
    }


    private fun toPositiveInt(b: Byte): Int = b.toInt() and 0xFF
    /**
     * Little-endian read; for example, bytes 0x10 and 0x02 give 528.
     */
    private fun getUInt16At(bytes: ByteArray, offset: Int): Int {
        return toPositiveInt(bytes[offset]) +
                (toPositiveInt(bytes[offset + 1]) shl 8)
    }

    /**
     * Little-endian read into a signed Int, so a value with its top byte at 0x80 or above comes
     * out negative.
     */
    private fun getUInt32At(bytes: ByteArray, offset: Int): Int {
        return (
                toPositiveInt(bytes[offset]) +
                        (toPositiveInt(bytes[offset + 1]) shl 8) +
                        (toPositiveInt(bytes[offset + 2]) shl 16) +
                        (toPositiveInt(bytes[offset + 3]) shl 24)
                )
    }

    /**
     * The header is 30 fixed bytes plus the name and extra field, whose lengths are stored at
     * offsets 26 and 28. For example, a 12-byte name and no extra field give 42. A signature
     * mismatch throws.
     */
    private fun getHeaderSize(bytes: ByteArray, localHeaderStartOffset: Int): Int {
        val pkZipEntry = getUInt32At(bytes, localHeaderStartOffset)
        if (pkZipEntry != LOCAL_FILE_HEADER_SIGNATURE) throw Exception("Bad local header start offset!")

        val localFileHeaderSize = 30
        val offsetToFileNameLen = 26
        val offsetToFileExtraLen = 28
        val fileNameLen = getUInt16At(bytes, localHeaderStartOffset + offsetToFileNameLen)
        val fileExtraLen = getUInt16At(bytes, localHeaderStartOffset + offsetToFileExtraLen)

        return localFileHeaderSize + fileNameLen + fileExtraLen
    }

    private fun ByteRange.getSize(): Long {
        return end - start
    }

    /**
     * The number of bytes the stream delivers in total.
     */
    private fun getResourceSize(): Long {
        return requestedRange?.getSize() ?: storedFileSize
    }

    /**
     * Turns the range start into an absolute position by adding the first chunk's start, the entry
     * offset and the header size. It returns the index of the chunk containing that position, or
     * -1 from indexOfFirst if no chunk does.
     */
    private fun findIndexOfInitialChunkForRange(range: ByteRange): Int {
        val offset = zipEntry.startOffsetInChunk + headerSize
        return chunks.indexOfFirst {
            it.contains(range.start + chunks.first().start + offset)
        }
    }

    private var aborted = false
    /**
     * Closes any stream already handed out; after this, chunk fetches throw IOException and
     * asInputStream fails.
     */
    override fun abort() {
        createdInputStream?.close()
        aborted = true
    }

    /**
     * Reading everything this way uses up the one-shot response.
     */
    override fun asBytes(): ByteArray {
        return asInputStream().use {
            it.readBytes()
        }
    }

    private var createdInputStream: InputStream? = null

    override fun asInputStream(): InputStream {
        if (hasBeenRead) {
            throw IllegalStateException("resource has already been read")
        }
        if (aborted) {
            throw IllegalStateException("resource has been aborted")
        }
        // Marked as read before any fetch, so a failure below still blocks a second attempt.
        hasBeenRead = true

        // Must come first, because it sets headerSize, which the two calls below use.
        firstChunkData = getFirstChunkData()

        val initialChunkIndex = requestedRange?.let {
            findIndexOfInitialChunkForRange(it)
        } ?: 0
        val initialChunk = getInitialData(initialChunkIndex)

        var chunkIndex = initialChunkIndex

        // Counts delivered bytes, including the initial slice, against getResourceSize.
        var bytesRead = initialChunk.size

        // For example, with size 1000 and 900 bytes already read, a 4096-byte chunk is trimmed to
        // 100 bytes; once the size is reached, null ends the stream.
        var inputStream: InputStream =
            ChunkedInputStream(initialChunk, getResourceSize()) {
                // Read failures are logged and rethrown as IOException.
                if (aborted) throw IOException()
                try {
                    if (bytesRead < getResourceSize()) {
                        val chunk = fetchChunk(chunks[++chunkIndex])
                        val limitedChunk =
                            chunk.copyOfRange(0, min(chunk.size, (getResourceSize() - bytesRead).toInt()))
                        bytesRead += limitedChunk.size
                        return@ChunkedInputStream limitedChunk
                    } else null
                } catch (e: Exception) {
                    Log.e("ZipResourceResponse", e.message, e)
                    throw IOException(e)
                }
            }

        // Inflater(true) expects raw deflate data with no zlib wrapper.
        if (isCompressed) {
            inputStream = InflaterInputStream(inputStream, Inflater(true))
        }

        // Kept so that abort can close it.
        this.createdInputStream = inputStream
        return inputStream
    }


    companion object {
        /**
         * Compared with the first four header bytes as read by getUInt32At.
         */
        private const val LOCAL_FILE_HEADER_SIGNATURE: Int = 67324752
    }
}
