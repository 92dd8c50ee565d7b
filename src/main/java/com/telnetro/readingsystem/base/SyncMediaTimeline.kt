package com.telnetro.readingsystem.base

import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.exception.TelnetroException

/**
 * Timeline of synchronized media that maps between time positions, approximate millisecond offsets
 * and locators in the publication. Each fetch operation comes in a suspend form returning a
 * TelnetroResult and a callback form that reports through onSuccess or onError. Approximate
 * offsets are measured against approximateDurationMs, not against the exact timeline, so they must
 * only be converted back through getTimelinePositionFromApproximateOffsetMs and never compared
 * with exact segment times. Round trips between offset and position are not promised to return the
 * same value, because the approximate scale hides detail by design.
 */
public interface SyncMediaTimeline {

    /**
     * The synchronized media objects in the timeline.
     */
    public val mediaObjects: List<SyncMediaObjectData>

    /**
     * The segments in the timeline.
     */
    public val segments: List<SyncMediaSegmentData>

    /**
     * The synchronized media format for the publication.
     */
    public val syncMediaFormat: SyncMediaFormat

    /**
     * The approximate duration of the synchronized media in milliseconds.
     */
    public val approximateDurationMs: Int

    /**
     * The default locator for the synchronized media when being rendered in the reader.
     */
    public val readerPublicationDefaultLocatorUrl: String?

    /**
     * Get a timeline position from the approximate offset in milliseconds.
     *
     * In order to not show too detailed time positions to end-users when displaying the progress
     * of a synchronized media, it is possible to retrieve an approximate time position to show
     * to the users instead of the exact location in the timeline.
     *
     * The offset provided to this method will be in relation to the `approximate_duration` of the
     * timeline. Later on the offset can then be used when translating it back to an offset in
     * the timeline, in order to navigate to it.
     *
     * @param approximateOffsetMs The approximate time position in milliseconds to get a timeline position from.
     *
     * @return The timeline position that corresponds to the offset in the underlying timeline.
     */
    public fun getTimelinePositionFromApproximateOffsetMs(approximateOffsetMs: Int): SyncMediaTimelinePositionData

    /**
     * Get the approximate offset for a timeline position.
     *
     * For a time position get an approximate offset in milliseconds. The returned approximate
     * offset is presented in relation to the `approximate_duration` of the timeline.
     *
     * @param position The timeline position to get the approximate offset for.
     *
     * @return The approximate offset for the provided timeline position.
     */
    public fun getApproximateOffsetMs(position: SyncMediaTimelinePositionData): Int

    /**
     * Fetch the timeline position for a locator.
     *
     * Every locator in the timeline will have a time position associated with it that can be
     * used to navigate to the time position in the synchronized media. This method returns the
     * associated time position for the provided locator.
     *
     * @param locator The locator to fetch the timeline position for.
     *
     * @return The timeline position that is associated with the provided locator.
     */
    public suspend fun fetchTimelinePosition(locator: SimpleLocatorData): TelnetroResult<SyncMediaTimelinePositionData>

    /**
     * Fetch the timeline position for a locator.
     *
     * Every locator in the timeline will have a time position associated with it that can be
     * used to navigate to the time position in the synchronized media. This method returns the
     * associated time position for the provided locator.
     *
     * @param locator The locator to fetch the timeline position for.
     * @param onSuccess The success callback that will contain the resolved timeline position for the locator.
     * @param onError The error callback that will be called in case the locator could not be resolved.
     */
    public fun fetchTimelinePosition(locator: SimpleLocatorData, onSuccess: (position: SyncMediaTimelinePositionData) -> Unit, onError: (error: TelnetroException) -> Unit)

    /**
     * Fetch the locator that is associated with a time position.
     *
     * Every time position in the timeline will have a locator associated with it that can be
     * used to navigate to the time position in the publication. This method returns the locator
     * that is associated with the provided time position.
     *
     * @param position The time position to fetch the associated locator for.
     *
     * @return The locator that is associated with the provided timeline position.
     */
    public suspend fun fetchLocator(position: SyncMediaTimelinePositionData): TelnetroResult<SimpleLocatorData>

    /**
     * Fetch the locator that is associated with a time position.
     *
     * Every time position in the timeline will have a locator associated with it that can be
     * used to navigate to the time position in the publication. This method returns the locator
     * that is associated with the provided time position.
     *
     * @param position The time position to fetch the associated locator for.
     * @param onSuccess The success callback that will contain the resolved locator for the timeline position.
     * @param onError The error callback that will be called in case the locator could not be fetched.
     */
    public fun fetchLocator(position: SyncMediaTimelinePositionData, onSuccess: (locator: SimpleLocatorData) -> Unit, onError: (error: TelnetroException) -> Unit)

}
