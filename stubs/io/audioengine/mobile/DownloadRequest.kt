/*
 * Stand-in for the audio-engine SDK's download request (io.audioengine.mobile); not served by any
 * registry. A request for one chapter (book, part, chapter) under a licence; its id names the
 * request's event stream in DownloadEngine.events.
 */
package io.audioengine.mobile

import java.util.UUID

class DownloadRequest private constructor(
    val id: String,
    val contentId: String,
    val part: Int,
    val chapter: Int,
    val licenseId: String?,
    val action: Action,
    val type: Type,
    val restrictToWifi: Boolean
) {
    enum class Action { START, CANCEL }

    enum class Type { SINGLE, TO_END, TO_END_WRAP }

    companion object {
        @JvmStatic
        fun create(contentId: String, part: Int, chapter: Int, licenseId: String?, action: Action, type: Type, restrictToWifi: Boolean): DownloadRequest =
            DownloadRequest(UUID.randomUUID().toString(), contentId, part, chapter, licenseId, action, type, restrictToWifi)
    }
}
