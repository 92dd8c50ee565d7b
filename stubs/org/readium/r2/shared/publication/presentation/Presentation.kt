// Stand-in for Readium 2 (org.readium.r2.shared.publication.presentation): the presentation hints of
// a publication's metadata, its layout only.
package org.readium.r2.shared.publication.presentation

import org.readium.r2.shared.publication.Metadata
import org.readium.r2.shared.publication.epub.EpubLayout

/**
 * Only the layout here; Readium's Presentation also holds fit, orientation, overflow and spread.
 */
class Presentation(val layout: EpubLayout?)

val Metadata.presentation: Presentation
    get() = Presentation(layout)
