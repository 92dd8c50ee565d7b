/*
 * Declares the hook for decrypting publication resources; the EPUB load config carries a list of
 * these.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.drm.XmlEncryptionEntry
import com.telnetro.core.io.base.ResourceMetadata

/**
 * Decrypts the resources that META-INF/encryption.xml lists under the algorithm [name].
 */
interface EncryptionMethod {
    val name: String

    /**
     * Returns the decrypted bytes of one resource.
     */
    fun decrypt(data: ByteArray, metadata: ResourceMetadata, entry: XmlEncryptionEntry): ByteArray
}
