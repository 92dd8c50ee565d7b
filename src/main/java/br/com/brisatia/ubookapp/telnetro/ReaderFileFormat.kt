/*
 * Decides whether a product opens as a PDF or an EPUB, and whether the reading system handles it.
 */
package br.com.brisatia.ubookapp.telnetro

import com.brisatia.domain.Product

/** The file formats the reading system opens. */
enum class ReaderFileFormat {
    EPUB,
    PDF;

    /**
     * For example, a product with any pdfUrl in engineData, or with an empty epubPreview and a
     * non-empty pdfPreview, is a PDF. Such a product goes to the reading system whatever its
     * engine.
     */
    companion object {
        /** The product's engine value for e-books read with the reading system. */
        const val READING_SYSTEM_ENGINE = "epub-telnetro"

        /** A product's file: a PDF when its file (or only its sample) is one, else an EPUB. */
        fun of(product: Product): ReaderFileFormat =
            if (product.engineData.containsKey("pdfUrl") || (product.epubPreview.isEmpty() && product.pdfPreview.isNotEmpty())) PDF else EPUB

        /** Products that the reading system opens: PDFs, and the e-books of its engine. */
        fun isForReadingSystem(product: Product): Boolean =
            product.engine == READING_SYSTEM_ENGINE || of(product) == PDF
    }
}
