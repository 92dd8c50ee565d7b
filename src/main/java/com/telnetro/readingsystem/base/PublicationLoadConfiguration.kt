package com.telnetro.readingsystem.base

import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.io.resourceprovider.zip.ZipResourceProviderOptions
import com.telnetro.core.publication.pdf.PdfPublicationOptions
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions
import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions

/**
 * Sealed, so Epub and Pdf are the only load configurations, and a when over this type can be
 * exhaustive without an else branch.
 */
@Deprecated("Use EpubRandomAccessDataSourceLoadConfig or EpubResourceProviderLoadConfig for EPUB, or PdfRandomAccessDataSourceLoadConfig for PDF instead")
sealed class PublicationLoadConfiguration(
        /**
         * Options to use for the reading session of this publication.
         */
        val readingSessionOptions: ReadingSessionOptions
) {
    /**
     * Defines the data source for an ePub publication.
     */
    @Deprecated("Use EpubRandomAccessDataSourceLoadConfig or EpubResourceProviderLoadConfig instead")
    class Epub(
            /**
             * A random access data source that contains the data for a publication.
             */
            val publicationDataSource: RandomAccessDataSource,

            /**
             * Options to use for the reading session of this publication.
             */
            readingSessionOptions: ReadingSessionOptions,

            /**
             * Reading system specific options for the publication.
             */
            val readerPublicationOptions: EpubReaderPublicationOptions = EpubReaderPublicationOptions(),

            /**
             * The encryption methods used for the publication.
             */
            val encryptionMethods: List<EncryptionMethod> = emptyList(),

            /**
             * Options for how the zip random access data source should
             * be handled.
             */
            val zipResourceProviderOptions: ZipResourceProviderOptions = ZipResourceProviderOptions()
    ) : PublicationLoadConfiguration(readingSessionOptions) {
        /**
         * Read from the data source on every access and never cached, so it reflects whatever size
         * the source reports at that moment.
         */
        val size: Long get() = publicationDataSource.size
    }

    /**
     * Defines the data source for a PDF publication.
     */
    @Deprecated("Use PdfRandomAccessDataSourceLoadConfig instead")
    class Pdf(
            /**
             * A random access data source that contains the data for a publication, in this case a PDF file.
             */
            val publicationDataSource: RandomAccessDataSource,

            /**
             * Options to use for the reading session of this publication.
             */
            readingSessionOptions: ReadingSessionOptions,

            /**
             * Reading system specific options for the publication.
             */
            val readerPublicationOptions: PdfReaderPublicationOptions = PdfReaderPublicationOptions(),

            /**
             * Options passed to the core PDF publication layer.
             */
            val publicationOptions: PdfPublicationOptions = PdfPublicationOptions()
    ) : PublicationLoadConfiguration(readingSessionOptions) {
        /**
         * Like Epub.size, this delegates to the data source on each access rather than storing a
         * copy.
         */
        val size: Long get() = publicationDataSource.size
    }
}
