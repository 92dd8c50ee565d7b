package com.telnetro.core.io.base

/** A requested byte range of a resource: [start] inclusive, [end] exclusive or null for "to the end". */
data class ByteRangeRequest(val start: Long, val end: Long?)
