// Stand-in for Readium 2 (org.readium.r2.shared.publication.epub.EpubLayout): rendition:layout.
package org.readium.r2.shared.publication.epub

enum class EpubLayout(val value: String) {
    FIXED("fixed"),
    REFLOWABLE("reflowable")
}
