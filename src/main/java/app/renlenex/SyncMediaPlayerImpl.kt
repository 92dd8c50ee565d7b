/*
 * Implements a sync-media player that turns each control call into an outgoing notification on a
 * SyncMediaChannel, tagged with this instance's playerId. Setters for mute, rate, volume and the
 * synchronization options store the value locally before sending it. play and pause also advance a
 * shared eventSequence and notify the registered listeners. Seek and synchronization calls only
 * send requests, while position, readiness and waiting flags are plain state read by atStart,
 * atEnd and playing.
 */
package app.renlenex

import app.bridge.handler.SyncMediaChannel
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.syncmedia.SyncMediaOutgoingNotification
import com.telnetro.readingsystem.base.SyncMediaManagedReaderViewSynchronizationOptions
import com.telnetro.readingsystem.base.SyncMediaPlayer
import com.telnetro.readingsystem.base.SyncMediaPlayerInitOptions
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationMethod
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationWaitBehavior
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.listener.OnSyncMediaPlayerEventListener

@Suppress("EmptyMethod")
class SyncMediaPlayerImpl(
    override val timeline: SyncMediaTimelineImpl,
    private val options: SyncMediaPlayerInitOptions,
    private val syncMediaChannel: SyncMediaChannel
) : SyncMediaPlayer {
    /**
     * True only when segmentIndex equals segments.size, one past the last valid index; with 3
     * segments the end is segmentIndex 3, the same position SyncMediaTimelineImpl returns for
     * offsets beyond the duration.
     */
    override val atEnd: Boolean
        get() = timelinePosition.segmentIndex == timeline.segments.size

    /**
     * Both fields must be zero, so position (0, 250) is not at start.
     */
    override val atStart: Boolean
        get() = timelinePosition.segmentIndex == 0 &&
            timelinePosition.offsetWithinSegmentMs == 0

    override var approximateElapsedTimeMs = 0

    override var paused = true

    /**
     * Stays false after play() until ready is also true, and ready starts false.
     */
    override val playing: Boolean
        get() = paused.not() && ready

    override var ready: Boolean = false

    /**
     * Shared by play() and pause() and incremented before each send, so the first toggle from a
     * new player carries 1 and later ones keep rising.
     */
    var eventSequence = 0
    /**
     * Duplicates are kept, so a listener added twice is called twice per event.
     */
    val listeners = mutableListOf<OnSyncMediaPlayerEventListener>()

    override var seeking: Boolean = false

    override var timelinePosition: SyncMediaTimelinePositionData = SyncMediaTimelinePositionData(0, 0)

    override var waitingForMediaObjectRenderers: Boolean = false

    override var waitingForViewSynchronization: Boolean = false

    /**
     * As with the other notifying setters, the initial value is stored without running the setter,
     * so nothing is sent at construction; every later assignment sends, even when the value is
     * unchanged.
     */
    override var managedReaderViewSynchronizationOptions: SyncMediaManagedReaderViewSynchronizationOptions =
        SyncMediaManagedReaderViewSynchronizationOptions()
        set(value) {
            field = value
            syncMediaChannel.send(
                message = SyncMediaOutgoingNotification.SetManagedReaderViewSynchronizationOptions(
                    playerId = playerId,
                    managedReaderViewSynchronizationOptions = value
                )
            )
        }

    override var muted: Boolean = false
        set(value) {
            field = value
            syncMediaChannel.send(
                message = SyncMediaOutgoingNotification.SetMuted(
                    playerId = playerId,
                    muted = value
                )
            )
        }

    override var playbackRate = 1.0
        set(value) {
            // Clamps to 0.25..5.0 before storing; assigning 7.0 stores 5.0, and 0.1 becomes 0.25.
            field = when {
                value < 0.25 -> 0.25
                value > 5.0 -> 5.0
                else -> value
            }
            // Sends field rather than value, so the receiver gets the clamped rate.
            syncMediaChannel.send(
                message = SyncMediaOutgoingNotification.SetPlaybackRate(
                    playerId = playerId,
                    playbackRate = field
                )
            )
        }

    override var readerViewSynchronizationWaitBehavior = SyncMediaReaderViewSynchronizationWaitBehavior.WAIT_OUTSIDE_ADJACENT
        set(value) {
            field = value
            syncMediaChannel.send(
                message = SyncMediaOutgoingNotification.SetReaderViewSynchronizationWaitBehavior(
                    playerId = playerId,
                    behavior = value
                )
            )
        }

    override fun addOnSyncMediaPlayerEventListener(listener: OnSyncMediaPlayerEventListener) {
        listeners.add(listener)
    }

    /**
     * Position and locator are nullable and forwarded as given; no local state changes here.
     */
    override fun attemptReaderViewSynchronization(
        method: SyncMediaReaderViewSynchronizationMethod,
        position: SyncMediaTimelinePositionData?,
        locator: SimpleLocatorData?
    ) {
        syncMediaChannel.send(
            message = SyncMediaOutgoingNotification.AttemptReaderViewSynchronization(
                playerId = playerId,
                method = method,
                position = position,
                locator = locator
            )
        )
    }

    override fun pause() {
        // The guard makes pause idempotent: a second call while already paused sends nothing and
        // notifies no one.
        if (!paused) {
            paused = true
            eventSequence++
            syncMediaChannel.send(
                message = SyncMediaOutgoingNotification.Pause(
                    playerId = playerId,
                    eventSequence = eventSequence
                )
            )
            // Listeners run synchronously after the notification is sent, in the order they were
            // added.
            listeners.forEach { listener ->
                listener.onPaused()
            }
        }
    }

    override fun play() {
        // Only a paused player can start, so repeated play() calls give one Play message and one
        // onPlay per transition.
        if (paused) {
            paused = false
            eventSequence++
            syncMediaChannel.send(
                message = SyncMediaOutgoingNotification.Play(
                    playerId = playerId,
                    eventSequence = eventSequence
                )
            )
            listeners.forEach { listener ->
                listener.onPlay()
            }
        }
    }

    override fun removeOnSyncMediaPlayerEventListener(listener: OnSyncMediaPlayerEventListener) {
        // Removes the first matching entry only; removing a listener that was never added does
        // nothing.
        listeners.remove(listener)
    }

    /**
     * Seeks only send a request; timelinePosition and approximateElapsedTimeMs are not changed here.
     */
    override fun seekToApproximateTimeMs(approximateTimeMs: Int) {
        syncMediaChannel.send(
            message = SyncMediaOutgoingNotification.SeekToApproximateElapsedTime(
                playerId = playerId,
                approximateTimeMs = approximateTimeMs
            )
        )
    }

    override fun seekToNextSegment() {
        syncMediaChannel.send(
            message = SyncMediaOutgoingNotification.SeekToNextSegment(
                playerId = playerId
            )
        )
    }

    override fun seekToPreviousSegment() {
        syncMediaChannel.send(
            message = SyncMediaOutgoingNotification.SeekToPreviousSegment(
                playerId = playerId
            )
        )
    }

    override fun seekToTimelinePosition(position: SyncMediaTimelinePositionData) {
        syncMediaChannel.send(
            message = SyncMediaOutgoingNotification.SeekToTimelinePosition(
                playerId = playerId,
                position = position
            )
        )
    }

    override var volume = 1.0
        set(value) {
            // Clamps to 0.0..1.0; assigning 1.5 stores and sends 1.0.
            field = when {
                value < 0.0 -> 0.0
                value > 1.0 -> 1.0
                else -> value
            }
            syncMediaChannel.send(
                message = SyncMediaOutgoingNotification.SetVolume(
                    playerId = playerId,
                    volume = field
                )
            )
        }

    /**
     * Each player takes the next value from the shared Counter, so every message from this
     * instance carries its own playerId.
     */
    private val playerId = Counter.count++
}
