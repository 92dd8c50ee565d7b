/*
 * Stand-in for the audio-engine SDK's chapter model (io.audioengine.mobile); not served by any
 * registry. The fields ChapterJsonAdapter reads and writes, each with a default.
 */
package io.audioengine.mobile

data class Chapter(
    val contentId: String? = null,
    val part: Int = 0,
    val chapter: Int = 0,
    val duration: Long = 0L,
    val downloadStatus: DownloadStatus = DownloadStatus.NOT_DOWNLOADED,
    val size: Long = 0L,
    val key: String? = null,
    val url: String? = null,
    val playlistToken: String? = null
)
