// Stand-in for Readium 2 (org.readium.r2.shared.publication.Link): a resource or table-of-contents
// entry of an EPUB; hrefs are absolute paths inside the archive, e.g. "/OEBPS/cap1.xhtml".
package org.readium.r2.shared.publication

/**
 * Readium's Link also has rel, properties, templated and duration.
 */
data class Link(
    val href: String,
    val type: String? = null,
    val title: String? = null,
    val children: List<Link> = emptyList()
)
