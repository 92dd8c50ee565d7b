/*
 * Implementations expose metadata as a property and the body through asBytes or asInputStream;
 * abort is declared beside them and returns nothing.
 */
package com.telnetro.core.io

import com.telnetro.core.io.base.ResourceMetadata
import java.io.InputStream

/**
 * A one-shot answer of a [ResourceProvider]: its metadata, and its bytes read once either as a
 * stream or whole.
 */
interface ResourceResponse {
    val metadata: ResourceMetadata

    fun abort()

    fun asBytes(): ByteArray

    fun asInputStream(): InputStream
}
