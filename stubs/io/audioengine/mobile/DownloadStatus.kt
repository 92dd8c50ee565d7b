/*
 * Stand-in for the audio-engine SDK's download status (io.audioengine.mobile); not served by any
 * registry.
 */
package io.audioengine.mobile

enum class DownloadStatus { NOT_DOWNLOADED, QUEUED, DOWNLOADING, PAUSED, DOWNLOADED }
