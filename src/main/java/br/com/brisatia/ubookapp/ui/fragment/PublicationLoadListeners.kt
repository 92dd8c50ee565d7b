/*
 * Adapts the reader engine's load callbacks to ReaderTelnetroFragment. Each class is a Function1
 * that can be passed where a Kotlin lambda is expected. The EPUB and PDF pairs both forward to the
 * same two fragment methods, onPublicationLoaded and onPublicationLoadFailed. Each listener holds
 * the fragment it was created with.
 */
package br.com.brisatia.ubookapp.ui.fragment

import com.telnetro.readingsystem.base.ReaderPublication
import com.telnetro.readingsystem.exception.TelnetroException

/**
 * The callbacks of the engine's loads (LoadPublication.kt): a loaded book goes to the reader, a
 * failed load is reported by it.
 */
internal class EpubLoadSuccessListener(private val fragment: ReaderTelnetroFragment) : Function1<ReaderPublication, Unit> {
    /**
     * The success listener passes the loaded publication on unchanged; the error listener passes
     * the engine's exception on unchanged.
     */
    override fun invoke(publication: ReaderPublication) = fragment.onPublicationLoaded(publication)
}

internal class EpubLoadErrorListener(private val fragment: ReaderTelnetroFragment) : Function1<TelnetroException, Unit> {
    override fun invoke(error: TelnetroException) = fragment.onPublicationLoadFailed(error)
}

internal class PdfLoadSuccessListener(private val fragment: ReaderTelnetroFragment) : Function1<ReaderPublication, Unit> {
    override fun invoke(publication: ReaderPublication) = fragment.onPublicationLoaded(publication)
}

internal class PdfLoadErrorListener(private val fragment: ReaderTelnetroFragment) : Function1<TelnetroException, Unit> {
    override fun invoke(error: TelnetroException) = fragment.onPublicationLoadFailed(error)
}
