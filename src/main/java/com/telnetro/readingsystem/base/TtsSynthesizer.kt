/*
 * Sets out the contract between the engine and a speech engine for a text-to-speech timeline. The
 * engine passes its callbacks through init, queues utterances with addUtterance and steers
 * playback with the other calls. The synthesizer answers through those callbacks, and every report
 * names the utterance it concerns.
 */
package com.telnetro.readingsystem.base

/**
 * Speaks the utterances the engine hands over for a text-to-speech timeline, and reports its
 * progress through the callbacks given to [init].
 */
interface TtsSynthesizer {
    fun init(callbacks: TtsSynthesizerCallbacks)

    fun setMuted(muted: Boolean)

    fun setVolume(volume: Double)

    fun setPlaybackRate(playbackRate: Double)

    fun play()

    fun pause()

    fun clearAndPause()

    fun destroy()

    fun addUtterance(speechData: TtsUtteranceData)
}

/** What a [TtsSynthesizer] reports about the utterance [utteranceId] it speaks. */
interface TtsSynthesizerCallbacks {
    /** A word starts at [index] of the utterance's text, [charLength] characters long when known. */
    fun onUtteranceBoundary(utteranceId: Int, index: Int, charLength: Int?)

    fun onUtteranceEnd(utteranceId: Int)

    fun onUtteranceError(utteranceId: Int, message: String)

    fun onUtterancePaused(utteranceId: Int)
}
