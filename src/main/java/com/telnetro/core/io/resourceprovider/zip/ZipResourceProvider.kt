/*
 * Serves the files of a zip archive and reads its central directory only once, while the provider
 * is constructed. Each fetch then hands a ZipResourceResponse the entry, a chunk cache shared by
 * every response, and byte ranges. Those ranges run from the entry's local header to the start of
 * the central directory, not just over the entry's own data. Paths are looked up exactly as the
 * directory stores them.
 */
package com.telnetro.core.io.resourceprovider.zip

import android.util.LruCache
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.io.ResourceProvider
import com.telnetro.core.io.ResourceRequestOptions
import com.telnetro.core.io.ResourceResponse
import com.telnetro.core.io.ZipResourceProviderException
import com.telnetro.core.io.ZipResourceResponse
import com.telnetro.core.io.base.ByteRange
import com.telnetro.core.io.base.ResourceMetadata

/**
 * Serves the files of a zip archive (an EPUB) read from [dataSource]: the central directory is read
 * once, and each entry is streamed from chunks starting at its local header.
 */
class ZipResourceProvider(
    private val dataSource: RandomAccessDataSource,
    private val options: ZipResourceProviderOptions = ZipResourceProviderOptions(),
) : ResourceProvider {
    /**
     * Shared by every response of this provider. LruCache counts entries by default, so it keeps
     * at most cachedChunkCount chunks.
     */
    private val cache = LruCache<String, ByteArray>(options.cachedChunkCount)

    val archiveInformation: ZipArchiveInformation = try {
        readCentralDirectory()
    } catch (e: ZipResourceProviderException) {
        // The provider's own exceptions, such as the missing end record, pass through unchanged.
        // Any other failure, like an I/O error or a read past a truncated buffer, is wrapped.
        throw e
    } catch (e: Exception) {
        throw ZipResourceProviderException.CreatingZipResourceProviderException(e)
    }

    override val resourceManifest: List<ResourceMetadata>
        get() = archiveInformation.entries.map { (path, entry) -> metadataOf(path, entry) }

    override fun fetch(path: String, options: ResourceRequestOptions): ResourceResponse {
        val entry = archiveInformation.entries[path] ?: throw ZipResourceProviderException.ZipResourceNotFoundException()
        val chunkSize = this.options.chunkSize
        // Example: a header at 100, a directory at 150000 and a chunk size of 65536 give the
        // ranges 100–65636, 65636–131172 and 131172–150000. A header at or past the directory
        // offset gives no ranges.
        val chunks = (entry.localHeaderOffset until archiveInformation.centralDirectoryOffset step chunkSize.toLong())
            .map { ByteRange(it, minOf(it + chunkSize, archiveInformation.centralDirectoryOffset)) }
        return ZipResourceResponse(entry, options, dataSource, chunks, metadataOf(path, entry), cache)
    }

    override fun fetchMetadata(path: String, options: ResourceRequestOptions): ResourceMetadata =
        metadataOf(path, archiveInformation.entries[path] ?: throw ZipResourceProviderException.ZipResourceNotFoundException())

    /** Stored entries can be read by ranges; a deflated one only whole. */
    private fun metadataOf(path: String, entry: ZipEntry) =
        ResourceMetadata(path, path.endsWith("/"), entry.uncompressedSize, null, entry.compressionMethod == 0)

    private fun readCentralDirectory(): ZipArchiveInformation {
        // The end-of-central-directory record is in the last 22 bytes plus at most a 64 KiB comment.
        val tailStart = maxOf(0L, dataSource.size - 22 - 65535)
        val tail = dataSource.fetchChunk(tailStart, dataSource.size)
        // Scans backward from the last offset where a 22-byte record fits, so the match nearest
        // the end of the archive wins.
        val eocd = (tail.size - 22 downTo 0).firstOrNull { int32(tail, it) == 0x06054b50L }
            ?: throw ZipResourceProviderException.ArchiveSizeMismatchException()
        val directorySize = int32(tail, eocd + 12)
        val directoryOffset = int32(tail, eocd + 16)
        val directory = dataSource.fetchChunk(directoryOffset, directoryOffset + directorySize)
        val entries = LinkedHashMap<String, ZipEntry>()
        var at = 0
        // The walk stops at the end of the directory bytes or at the first record without the
        // central file header signature. Anything after that point is ignored.
        while (at + 46 <= directory.size && int32(directory, at) == 0x02014b50L) {
            val nameLength = int16(directory, at + 28)
            val name = String(directory, at + 46, nameLength, Charsets.UTF_8)
            entries[name] = ZipEntry(
                int16(directory, at + 10),
                int32(directory, at + 20),
                int32(directory, at + 24),
                int32(directory, at + 42),
            )
            // Skips the 46-byte fixed header, the name, the extra field and the comment. A 20-byte
            // name with no extra field or comment moves on by 66.
            at += 46 + nameLength + int16(directory, at + 30) + int16(directory, at + 32)
        }
        return ZipArchiveInformation(directoryOffset, entries)
    }

    /**
     * Reads little-endian and unsigned. Masking stops bytes of 0x80 and above from sign-extending,
     * so 0x34 0x12 gives 0x1234.
     */
    private fun int16(bytes: ByteArray, at: Int): Int =
        (bytes[at].toInt() and 0xFF) or ((bytes[at + 1].toInt() and 0xFF) shl 8)

    /**
     * Joins two 16-bit halves, low half first, and widens them to Long so values of 2^31 and above
     * stay positive.
     */
    private fun int32(bytes: ByteArray, at: Int): Long =
        int16(bytes, at).toLong() or (int16(bytes, at + 2).toLong() shl 16)
}
