// Stand-in for Readium 2 (org.readium.r2.shared.publication.Metadata): what the reader reads of an
// EPUB package document's metadata.
package org.readium.r2.shared.publication

import org.readium.r2.shared.publication.epub.EpubLayout

/**
 * Readium's Metadata holds many more fields, such as authors and languages, and keeps the layout
 * in its presentation hints rather than as a field of its own.
 */
class Metadata(
    val identifier: String?,
    val title: String,
    internal val layout: EpubLayout
)
