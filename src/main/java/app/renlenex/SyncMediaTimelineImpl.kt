package app.renlenex

import app.bridge.handler.SyncMediaChannel
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.io.convertToCallbacks
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.base.SyncMediaFormat
import com.telnetro.readingsystem.base.SyncMediaObjectData
import com.telnetro.readingsystem.base.SyncMediaSegmentData
import com.telnetro.readingsystem.base.SyncMediaTimeline
import com.telnetro.readingsystem.base.SyncMediaTimelineData
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.toTelnetroException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

class SyncMediaTimelineImpl(
    private val timelineId: Int,
    timelineData: SyncMediaTimelineData,
    private val channel: SyncMediaChannel
): SyncMediaTimeline, CoroutineScope {

    /**
     * Callback-style fetches launch their work on the main dispatcher.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    override var approximateDurationMs: Int = timelineData.approximateDurationMs

    override val mediaObjects: List<SyncMediaObjectData> = timelineData.mediaObjects

    override val readerPublicationDefaultLocatorUrl: String? = timelineData.readerPublicationDefaultLocatorUrl

    /**
     * The segments are copied into a new list when the timeline is built, so later changes to
     * timelineData.segments do not reach this list.
     */
    override val segments: MutableList<SyncMediaSegmentData> = timelineData.segments.toMutableList()

    override val syncMediaFormat: SyncMediaFormat = timelineData.syncMediaFormat

    override fun fetchLocator(
        position: SyncMediaTimelinePositionData,
        onSuccess: (SimpleLocatorData) -> Unit,
        onError: (TelnetroException) -> Unit
    ) = convertToCallbacks(
        block = { fetchLocator(position) },
        onSuccess = onSuccess,
        onError = onError,
    )

    /**
     * Any Throwable from the channel is returned as TelnetroResult.Error instead of being thrown.
     */
    override suspend fun fetchLocator(position: SyncMediaTimelinePositionData): TelnetroResult<SimpleLocatorData> {
        return try {
            val locator = channel.fetchLocator(
                id = timelineId,
                position = position
            )
            TelnetroResult.Success(locator)
        } catch (exception: Throwable) {
            TelnetroResult.Error(exception.toTelnetroException())
        }
    }

    override fun fetchTimelinePosition(
        locator: SimpleLocatorData,
        onSuccess: (SyncMediaTimelinePositionData) -> Unit,
        onError: (TelnetroException) -> Unit
    ) = convertToCallbacks(
        block = { fetchTimelinePosition(locator) },
        onSuccess = onSuccess,
        onError = onError,
    )

    /**
     * Failures come back as an Error result, never as a thrown exception.
     */
    override suspend fun fetchTimelinePosition(locator: SimpleLocatorData): TelnetroResult<SyncMediaTimelinePositionData> {
        return try {
            val position = channel.fetchTimelinePosition(
                id = timelineId,
                locator = locator
            )
            TelnetroResult.Success(position)
        } catch (exception: Throwable) {
            TelnetroResult.Error(exception.toTelnetroException())
        }
    }

    /**
     * Negative indexes map to 0, and any index past the last segment maps to the full duration.
     */
    override fun getApproximateOffsetMs(position: SyncMediaTimelinePositionData): Int =
        when { // Handle case when position goes before zero
            position.segmentIndex < 0 -> 0
            // Handle case when position goes past the last segment of the timeline
            position.segmentIndex > segments.lastIndex -> approximateDurationMs
            // Handle case when position is inside the timeline
            else -> {
                // Durations of all earlier segments are summed, then the in-segment offset is
                // added; with segments of 1000 and 2500 ms, position (2, 300) gives 3800.
                var segmentOffsets = 0
                for (i in 0 until position.segmentIndex) {
                    segmentOffsets += segments[i].approximateDurationMs
                }
                // The in-segment offset is not clamped to that segment's duration.
                segmentOffsets + position.offsetWithinSegmentMs
            }
        }

    /**
     * With segments of 1000 and 2500 ms, an offset of 1200 gives (1, 200), and 3500 or more gives
     * (2, 0).
     */
    override fun getTimelinePositionFromApproximateOffsetMs(approximateOffsetMs: Int): SyncMediaTimelinePositionData {
        // Handle case when approximateOffsetMs is zero or less
        if (approximateOffsetMs <= 0) return SyncMediaTimelinePositionData(0, 0)

        // Reduce timeOffset with each segment duration loop until we find
        // the segment that matches the approximateOffsetMs parameter.
        var timeOffset = approximateOffsetMs

        // Loop through each segment of the timeline
        segments.forEachIndexed { index, segment ->
            if (timeOffset < segment.approximateDurationMs) {
                // Our computed timeOffset is less than the segment duration, we have now found
                // out the index and timeOffset of the segment that matches the approximateOffsetMs
                // parameter given to the function
                return SyncMediaTimelinePositionData(index, timeOffset)
            } else {
                // Our computed timeOffset is not less than the segment duration, we need to
                // reduce it before moving to the next segment.
                timeOffset -= segment.approximateDurationMs
            }
        }

        // It seems provided approximateOffsetMs is beyond timeline approximate duration. Return the
        // last position in the timeline.
        return SyncMediaTimelinePositionData(segments.size, 0)
    }
}
