package com.telnetro.core.io.resourceprovider.zip

/**
 * How a zip archive is read: the size of the chunks fetched from the data source and how many
 * chunks are kept in memory.
 */
data class ZipResourceProviderOptions(
    val chunkSize: Int = 65536,
    val cachedChunkCount: Int = 32,
)
