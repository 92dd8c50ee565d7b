/*
 * Presents a decrypted view of a backing response. The whole body is read from the backing
 * response and passed, with the metadata and encryption entry, to the encryption method. The input
 * stream serves those decrypted bytes from memory. abort is passed straight to the backing
 * response.
 */
package com.telnetro.core.io.internal

import com.telnetro.core.drm.XmlEncryptionEntry
import com.telnetro.core.io.ResourceResponse
import com.telnetro.core.io.base.ResourceMetadata
import com.telnetro.readingsystem.base.EncryptionMethod
import java.io.ByteArrayInputStream
import java.io.InputStream
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal class EpubDrmResourceResponse(
  private val backingResourceResponse: ResourceResponse,
  private val encryptionMethod: EncryptionMethod,
  private val xmlEncryptionEntry: XmlEncryptionEntry
) : ResourceResponse, CoroutineScope {
  override fun abort() {
    backingResourceResponse.abort()
  }

  /**
   * Each call reads and decrypts the full resource again, because no result is cached.
   */
  override fun asBytes(): ByteArray {
    val bytes = backingResourceResponse.asBytes()

    return encryptionMethod.decrypt(
      bytes,
      metadata,
      xmlEncryptionEntry
    )
  }

  /**
   * The resource is fully decrypted before the first byte can be read.
   */
  override fun asInputStream(): InputStream =
    ByteArrayInputStream(asBytes())

  override val coroutineContext: CoroutineContext
    get() = Dispatchers.Default

  override val metadata: ResourceMetadata
    get() {
      val metadata = backingResourceResponse.metadata

      // The decrypted resource is reported as a file with the backing resource's size.
      return metadata.copy(
        isDirectory = false,
        size = backingResourceResponse.metadata.size
      )
    }
}
