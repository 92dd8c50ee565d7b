/*
 * Bundles what loading an EPUB publication from a resource provider takes: the provider, session
 * and reader options, a hash signature and encryption methods, which default to none.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.io.ResourceProvider
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions

public class EpubResourceProviderLoadConfig(
    public val resourceProvider: ResourceProvider,
    public val readingSessionOptions: ReadingSessionOptions,
    public val readerPublicationOptions: EpubReaderPublicationOptions = EpubReaderPublicationOptions(),
    public val hashSignature: String,
    public val encryptionMethods: List<EncryptionMethod> = listOf(),
)
