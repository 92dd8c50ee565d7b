/*
 * Stand-in for the audio-engine SDK (io.audioengine.mobile, Findaway's AudioEngine); not served by
 * any registry. Only the members the app calls: the process-wide engine made from a session
 * (init/getInstance/initialized) and its download engine. Its licence side always refuses: every
 * chapter download request ends in a licence error event (see DownloadEngine).
 */
package io.audioengine.mobile

import android.content.Context

class AudioEngine private constructor(val sessionKey: String) {

    val downloadEngine: DownloadEngine = DownloadEngine()

    companion object {
        @Volatile
        private var instance: AudioEngine? = null

        /** Starts the engine with a session key from the licence server; a running engine is replaced. */
        @JvmStatic
        fun init(context: Context, sessionKey: String): AudioEngine {
            return AudioEngine(sessionKey).also { instance = it }
        }

        @JvmStatic
        fun getInstance(): AudioEngine? = instance

        @JvmStatic
        fun initialized(): Boolean = instance != null
    }
}
