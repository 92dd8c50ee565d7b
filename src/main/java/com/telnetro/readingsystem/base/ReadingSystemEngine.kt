/*
 * Declares how publications get loaded: EPUB and PDF each take a load config, a success callback
 * and an error callback.
 */
package com.telnetro.readingsystem.base

import com.telnetro.readingsystem.exception.TelnetroException

/**
 * Loads publications into the reading system; each load ends in exactly one of its callbacks.
 */
interface ReadingSystemEngine {
    fun loadEpub(
        config: EpubRandomAccessDataSourceLoadConfig,
        onSuccess: (ReaderPublication) -> Unit,
        onError: (TelnetroException) -> Unit,
    )

    /**
     * Has the same shape as loadEpub but takes a PDF config.
     */
    fun loadPdf(
        config: PdfRandomAccessDataSourceLoadConfig,
        onSuccess: (ReaderPublication) -> Unit,
        onError: (TelnetroException) -> Unit,
    )
}
