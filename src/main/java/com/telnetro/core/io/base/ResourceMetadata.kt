package com.telnetro.core.io.base

/**
 * What is known about a resource: its path, whether it is a directory, its size and media type
 * when known, and whether it can be read by byte ranges.
 */
data class ResourceMetadata(
    val path: String,
    val isDirectory: Boolean = false,
    val size: Long? = null,
    val mediaType: String? = null,
    val acceptsRanges: Boolean? = null,
)
