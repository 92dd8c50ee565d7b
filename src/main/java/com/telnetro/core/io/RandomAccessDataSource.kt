package com.telnetro.core.io

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

interface RandomAccessDataSource {
    /**
     * Total size of the accessible data.
     */
    val size: Long
    
    /**
     * Fetch a range of bytes synchronously, blocking until they are available.
     * 
     * @param startOffset Byte index of the beginning of the chunk (inclusive)
     * @param endOffset Byte index of the end of the chunk (exclusive)
     *
     * Examples # Returns bytes 10-29 (20 bytes)
     * fetchChunk(10, 30)
     * @return A ByteArray containing the bytes from start to end
     */
    fun fetchChunk(startOffset: Long, endOffset: Long): ByteArray
}

/**
 * The fetch runs synchronously on the calling thread, so the returned Deferred is already
 * complete; awaiting it never suspends.
 */
fun RandomAccessDataSource.fetchChunkAsync(startOffset: Long, endOffset: Long): Deferred<ByteArray> {
    val deferred = CompletableDeferred<ByteArray>()
    deferred.complete(fetchChunk(startOffset, endOffset))
    return deferred
}
