/*
 * Lists the callbacks through which an app follows a synchronized-media player: readiness, play,
 * pause, waiting and end of playback, seeking, timeline position and active segment, revised
 * segment durations, the reader view's synchronization state, and errors passed as plain messages.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationState
import com.telnetro.readingsystem.base.SyncMediaSegmentDurationChangedEventData
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.base.SyncMediaWaitingEventData

/**
 * What a synchronized-media player reports to the app.
 */
interface OnSyncMediaPlayerEventListener {
    fun onPaused()

    fun onPlay()

    fun onReady()

    fun onWaiting(event: SyncMediaWaitingEventData)

    fun onSegmentDurationChanged(event: SyncMediaSegmentDurationChangedEventData)

    /**
     * approximateElapsedTimeMs is an Int, so it can hold at most 2,147,483,647 ms, about 24.8 days
     * of elapsed time.
     */
    fun onTimelinePositionChanged(position: SyncMediaTimelinePositionData, approximateElapsedTimeMs: Int)

    fun onEndReached()

    fun onSeeked(position: SyncMediaTimelinePositionData)

    fun onSeeking(position: SyncMediaTimelinePositionData)

    fun onSegmentActive(position: SyncMediaTimelinePositionData)

    fun onReaderViewSynchronizationStateChanged(state: SyncMediaReaderViewSynchronizationState)

    fun onError(message: String)
}
