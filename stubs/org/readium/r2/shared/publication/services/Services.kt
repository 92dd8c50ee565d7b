// Stand-in for Readium 2 (org.readium.r2.shared.publication.services): the positions and content
// protection services of a publication.
package org.readium.r2.shared.publication.services

import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

/** The publication's positions (see Publication.positionList). */
suspend fun Publication.positions(): List<Locator> = positionList

/** An EPUB with encrypted resources cannot be opened here: no DRM is unlocked. */
val Publication.isRestricted: Boolean
    get() = encrypted

/**
 * Every encrypted publication gets an error here, because this stub never unlocks one; Readium
 * instead takes the error from its content protection service.
 */
val Publication.protectionError: Exception?
    get() = if (encrypted) SecurityException("Publicação protegida: ${metadata.title}") else null
