/*
 * Wraps a resource provider so that resources listed in the encryption entries come back
 * decrypted. Entries are keyed by the resource path parsed from their cipher reference URL, and
 * methods are keyed by name. fetch looks up the requested path and wraps the backing response with
 * the matching method. Manifest and metadata entries for encrypted paths lose their size, and
 * unencrypted paths pass through unchanged.
 */
package com.telnetro.core.io.internal

import app.resource.ResourceUrlParser
import com.telnetro.core.drm.XmlEncryptionEntry
import com.telnetro.core.io.ResourceProvider
import com.telnetro.core.io.ResourceRequestOptions
import com.telnetro.core.io.ResourceResponse
import com.telnetro.core.io.ZipResourceProviderException
import com.telnetro.core.io.base.ResourceMetadata
import com.telnetro.readingsystem.base.EncryptionMethod

internal class EpubDrmResourceProvider(
  xmlEncryptionEntries: List<XmlEncryptionEntry>,
  encryptionMethods: List<EncryptionMethod>,
  private val backingResourceProvider: ResourceProvider
) : ResourceProvider {
  /**
   * Request paths must match these parsed paths exactly; if two entries share a path, the last one
   * wins.
   */
  private val xmlEncryptionEntriesMap = xmlEncryptionEntries.associateBy { xmlEncryptionEntry ->
    val resourceUrl = ResourceUrlParser(xmlEncryptionEntry.cipherRefUrl)
    resourceUrl.resourcePath
  }

  /**
   * A duplicate method name keeps the last method in the list.
   */
  private val encryptionMethodsMap = encryptionMethods.associateBy { encryptionMethod ->
    encryptionMethod.name
  }

  /**
   * Computed once at construction; it stays null when the backing provider has no manifest.
   */
  override val resourceManifest: List<ResourceMetadata>? =
    backingResourceProvider.resourceManifest?.map { resourceMetadata ->
      if (xmlEncryptionEntriesMap.containsKey(resourceMetadata.path)) {
        // Encrypted resources are listed without size information.
        resourceMetadata.copy(isDirectory = false, size = null)
      } else {
        resourceMetadata
      }
    }

  override fun fetch(path: String, options: ResourceRequestOptions): ResourceResponse {
    // The backing fetch runs first, so its own errors surface before any encryption check.
    val backingResourceResponse = backingResourceProvider.fetch(path, options)

    // If the requested resource is encrypted, we wrap the response.
    return xmlEncryptionEntriesMap[path]?.let { xmlEncryptionEntry ->
      if (options.range != null) {
        // The decrypting response works on the whole byte array, so partial ranges of ciphertext
        // are refused.
        throw ZipResourceProviderException.RangeNotSupportedForEncryptedContent()
      }

      // An encrypted path without a known method fails instead of returning raw ciphertext.
      encryptionMethodsMap[xmlEncryptionEntry.algorithmName]?.let { encryptionMethod ->
        EpubDrmResourceResponse(backingResourceResponse, encryptionMethod, xmlEncryptionEntry)
      } ?: throw ZipResourceProviderException.EncryptionMethodIsMissing(xmlEncryptionEntry.algorithmName)
    } ?: backingResourceResponse
  }

  override fun fetchMetadata(path: String, options: ResourceRequestOptions): ResourceMetadata {
    val backingResourceResponse = backingResourceProvider.fetchMetadata(path, options)

    // If the requested resource is encrypted, its metadata is adjusted.
    return xmlEncryptionEntriesMap[path]?.let { xmlEncryptionEntry ->
      val encryptionMethod = encryptionMethodsMap[xmlEncryptionEntry.algorithmName]

      // Only the presence of the method is checked here, so metadata fails in the same cases that
      // fetch does.
      encryptionMethod?.let {
        // Encrypted resources are reported without size information.
        backingResourceResponse.copy(
          isDirectory = false,
          size = null
        )
      } ?: throw ZipResourceProviderException.EncryptionMethodIsMissing(xmlEncryptionEntry.algorithmName)
    } ?: backingResourceResponse
  }
}
