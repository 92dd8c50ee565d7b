// Stand-in for Readium 2 (org.readium.r2.shared.publication.Locator): a place in a publication, a
// resource href and where in it; position is the 1-based index in the publication's positions.
package org.readium.r2.shared.publication

/**
 * Readium's Locator also carries a text context, and its Locations also carries fragments and
 * other properties.
 */
data class Locator(
    val href: String,
    val type: String,
    val title: String? = null,
    val locations: Locations = Locations()
) {
    data class Locations(
        val progression: Double? = null,
        val position: Int? = null,
        val totalProgression: Double? = null
    )
}
