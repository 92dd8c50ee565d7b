package app.resource

import java.io.IOException
import java.io.InputStream
import kotlin.math.min

/**
 * An input stream that lazily reads a payload of known total length in chunks obtained from
 * {@link getNextChunk}. Chunks are fetched on demand as the stream is consumed via
 * {@link java.io.InputStream#read()}.
 */
class ChunkedInputStream(
    initialData: ByteArray,
    private val totalLength: Long,
    private val getNextChunk: () -> ByteArray?,
) : InputStream() {
    private var closed = false
    private var currentChunk = initialData
    private var currentChunkOffset = 0
    private var currentChunkLength = currentChunk.size
    /**
     * Counts bytes delivered across all chunks; once it reaches totalLength the stream reports end
     * of data even if the current chunk still holds bytes.
     */
    private var totalReadBytes = 0

    override fun close() {
        super.close()
        closed = true
    }

    /** Returns the next byte of data, fetching further chunks from {@link getNextChunk} as needed. */
    override fun read(): Int {
        if (closed) {
            throw java.io.IOException("Input stream has been closed")
        }

        if (totalReadBytes >= totalLength) {
            return -1
        }

        if (currentChunkOffset >= currentChunkLength) {
            // A null chunk before totalLength is reached means the source ended early, which is
            // reported as an IOException rather than a short stream.
            currentChunk = getNextChunk() ?: throw java.io.IOException()
            currentChunkLength = currentChunk.size
            currentChunkOffset = 0
        }

        totalReadBytes += 1
        return currentChunk[currentChunkOffset++].toInt() and 0xff
    }

    /** Writes up to {@code length} bytes into {@code destinationArray} starting at {@code offset}, fetching further chunks as needed. */
    override fun read(destinationArray: ByteArray, offset: Int, length: Int): Int {
        if (closed) {
            throw java.io.IOException("Input stream has been closed")
        }

        // This check does not clamp a read to totalLength, so a chunk longer than the remaining
        // total can still be returned in full.
        if (totalReadBytes >= totalLength) {
            return -1
        }

        if (currentChunkOffset >= currentChunkLength) {
            currentChunk = getNextChunk() ?: throw java.io.IOException()
            currentChunkLength = currentChunk.size
            currentChunkOffset = 0
        }

        // Copies at most what remains in the current chunk, so one call never spans two chunks;
        // e.g. 100 requested with 30 left copies 30.
        val length = min(length, currentChunkLength - currentChunkOffset)
        System.arraycopy(currentChunk, currentChunkOffset, destinationArray, offset, length)
        currentChunkOffset += length
        totalReadBytes += length

        return length
    }
}
