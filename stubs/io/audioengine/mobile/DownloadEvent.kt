/*
 * Stand-in for the audio-engine SDK's download event (io.audioengine.mobile); not served by any
 * registry. Codes as the app reads them: 40000 started, 40002 chapter saved, 40004 cancelled,
 * 41003 already downloaded, 42000 progress; codes from 49000 up are errors.
 */
package io.audioengine.mobile

class DownloadEvent(val requestId: String, val code: Int?, val chapterPercentage: Int) {

    fun isError(): Boolean = (code ?: 0) >= ERROR_CODES

    companion object {
        const val DOWNLOAD_STARTED = 40000
        const val CHAPTER_DOWNLOAD_COMPLETED = 40002
        const val DOWNLOAD_CANCELLED = 40004
        const val CHAPTER_ALREADY_DOWNLOADED = 41003
        const val CHAPTER_DOWNLOAD_PROGRESS = 42000
        const val ERROR_CODES = 49000
        const val LICENSE_REFUSED = 49001
    }
}
