// Stand-in for Readium 2 (org.readium.r2.streamer.Streamer): opens a publication file.
package org.readium.r2.streamer

import android.content.Context
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.asset.FileAsset
import org.readium.r2.shared.util.Try

class Streamer(context: Context) {

    /**
     * This stub ignores credentials, allowUserInteraction and sender; Readium passes them to its
     * content protections to unlock a protected publication.
     */
    fun open(asset: FileAsset, credentials: String?, allowUserInteraction: Boolean, sender: Any?): Try<Publication, Exception> =
        try {
            Try.Success(Publication.open(asset.file, null))
        } catch (e: Exception) {
            Try.Failure(e)
        }
}
