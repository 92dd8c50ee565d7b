/*
 * Declares the controls of a synchronized-media player. It has read-only status flags and a
 * position, and settable volume, rate, mute and synchronization options. It also has listener
 * registration and commands to play, pause, seek and realign the reader view.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.listener.OnSyncMediaPlayerEventListener

/**
 * Plays a synchronized-media timeline (read-aloud) and keeps the reader view along with it.
 */
interface SyncMediaPlayer {
    val timeline: SyncMediaTimeline
    val atEnd: Boolean
    val atStart: Boolean
    val approximateElapsedTimeMs: Int
    val paused: Boolean
    val playing: Boolean
    val ready: Boolean
    val seeking: Boolean
    /**
     * This is the same position type the position-changed event carries and seekToTimelinePosition
     * takes.
     */
    val timelinePosition: SyncMediaTimelinePositionData
    val waitingForMediaObjectRenderers: Boolean
    val waitingForViewSynchronization: Boolean
    var managedReaderViewSynchronizationOptions: SyncMediaManagedReaderViewSynchronizationOptions
    var muted: Boolean
    var playbackRate: Double
    var readerViewSynchronizationWaitBehavior: SyncMediaReaderViewSynchronizationWaitBehavior
    var volume: Double

    fun addOnSyncMediaPlayerEventListener(listener: OnSyncMediaPlayerEventListener)

    fun removeOnSyncMediaPlayerEventListener(listener: OnSyncMediaPlayerEventListener)

    /**
     * Takes a synchronization method plus an optional timeline position and an optional locator,
     * both nullable, for the view to align with.
     */
    fun attemptReaderViewSynchronization(
        method: SyncMediaReaderViewSynchronizationMethod,
        position: SyncMediaTimelinePositionData?,
        locator: SimpleLocatorData?,
    )

    fun pause()

    fun play()

    fun seekToApproximateTimeMs(approximateTimeMs: Int)

    fun seekToNextSegment()

    fun seekToPreviousSegment()

    fun seekToTimelinePosition(position: SyncMediaTimelinePositionData)
}
