/*
 * Starts loading a book into the fragment's reading system engine, using the EPUB or PDF loader
 * according to the file format. Both loaders get the same session options, built from the
 * product's catalog id and the customer token. Only the EPUB config gets the encryption list,
 * which holds one BrisatiaEncryptionMethod. Success or failure is reported to listener objects
 * built with the fragment.
 */
package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.telnetro.ReaderFileFormat
import br.com.brisatia.ubookapp.telnetro.BrisatiaEncryptionMethod
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.readingsystem.base.EpubRandomAccessDataSourceLoadConfig
import com.telnetro.readingsystem.base.PdfRandomAccessDataSourceLoadConfig
import com.telnetro.readingsystem.base.ReadingSessionOptions
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions
import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions
import com.brisatia.helper.CustomerHelper

/**
 * Loads publication to reading system engine.
 */
internal suspend fun loadPublication(fileFormat: ReaderFileFormat?, fragment: ReaderTelnetroFragment, dataSource: RandomAccessDataSource) {
    // With a null format nothing is loaded and no listener is created.
    if (fileFormat != null) {

        // The catalog id is passed as a string, for example 123 becomes "123".
        val options = ReadingSessionOptions(fragment.product.catalogId.toString(), CustomerHelper.getToken())

        // Create encryption methods
        val encryptionList: MutableList<BrisatiaEncryptionMethod> = mutableListOf()
        // Add BrisatiaEncryption method
        encryptionList.add(BrisatiaEncryptionMethod())

        // load book according to book file format
        when (fileFormat) {
            // EPUB books are loaded with the encryption list so their content can be handled by
            // BrisatiaEncryptionMethod.
            ReaderFileFormat.EPUB -> {
                fragment.readingSystemEngine.loadEpub(
                        EpubRandomAccessDataSourceLoadConfig(dataSource, options, EpubReaderPublicationOptions(), encryptionList),
                        EpubLoadSuccessListener(fragment),
                        EpubLoadErrorListener(fragment)
                )
            }
            // PDF loading takes no encryption list.
            ReaderFileFormat.PDF -> {
                fragment.readingSystemEngine.loadPdf(PdfRandomAccessDataSourceLoadConfig(dataSource, options, PdfReaderPublicationOptions()),
                        PdfLoadSuccessListener(fragment),
                        PdfLoadErrorListener(fragment)
                )
            }
            else -> return
        }
    }
}
