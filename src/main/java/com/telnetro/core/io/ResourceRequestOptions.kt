package com.telnetro.core.io

import com.telnetro.core.io.base.ByteRangeRequest

/**
 * How a resource is asked for: the accepted media types (the request's Accept header) and the byte
 * range, null for the whole resource.
 */
data class ResourceRequestOptions(
    val accept: List<String>? = null,
    val range: ByteRangeRequest? = null,
)
