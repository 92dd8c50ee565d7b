package com.telnetro.core.io.base

/** Bytes [start] (inclusive) to [end] (exclusive) of a data source. */
data class ByteRange(val start: Long, val end: Long)
