/*
 * Asks the native side to translate between locators, range offsets and timeline positions inside
 * a document picked by its order number. Each method builds one request, hands it to
 * bridgeInput.request on the content-position-timeline channel, suspends on await, and casts the
 * reply to the response class of the same name. A reply of any other class makes the cast throw
 * ClassCastException, which reaches the caller. bridgeInput must be set before any call, and each
 * call suspends its coroutine until the reply arrives.
 */
package app.bridge.handler

import com.telnetro.core.base.IntegerRange
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.contentpositiontimeline.ContentPositionTimelineIncomingResponse
import com.telnetro.nativebridge.message.contentpositiontimeline.ContentPositionTimelineOutgoingRequest

class ContentPositionTimelineHandler : BridgeChannelHandler() {

    override fun getChannelId() = NativeBridgeChannelId.CONTENT_POSITION_TIMELINE

    /**
     * Turns an offset within the document into a locator.
     */
    suspend fun fetchLocator(documentOrder: Int, rangeOffset: Int): SimpleLocatorData {
        val request = ContentPositionTimelineOutgoingRequest.FetchLocator(
            documentOrder = documentOrder,
            rangeOffset = rangeOffset,
        )
        // Passes the channel constant directly; it matches getChannelId, so either form routes the
        // same way.
        val result = bridgeInput.request(request, NativeBridgeChannelId.CONTENT_POSITION_TIMELINE)
        val response = result.await() as ContentPositionTimelineIncomingResponse.FetchLocator
        return response.locator
    }

    /**
     * Inverse direction from fetchLocator: a locator goes in and an integer range comes back.
     */
    suspend fun fetchTimelineRange(
        documentOrder: Int,
        locator: SimpleLocatorData,
    ): IntegerRange {
        val request = ContentPositionTimelineOutgoingRequest.FetchTimelineRange(
            documentOrder = documentOrder,
            locator = locator,

        )
        val result = bridgeInput.request(request, NativeBridgeChannelId.CONTENT_POSITION_TIMELINE)

        val response = result.await() as ContentPositionTimelineIncomingResponse.FetchTimelineRange
        return response.timelineRange
    }

    /**
     * The Boolean comes straight from the reply's result field; nothing is computed locally.
     */
    suspend fun intersectsLocator(
        documentOrder: Int,
        locator: SimpleLocatorData,
    ): Boolean {
        val request = ContentPositionTimelineOutgoingRequest.IntersectsLocator(
            documentOrder = documentOrder,
            locator = locator,
            
        )
        val result = bridgeInput.request(request, NativeBridgeChannelId.CONTENT_POSITION_TIMELINE)
        val response = result.await() as ContentPositionTimelineIncomingResponse.IntersectsLocator
        return response.result
    }

    /**
     * Like fetchTimelineRange, but the reply holds a single integer position.
     */
    suspend fun fetchTimelinePosition(
        documentOrder: Int,
        locator: SimpleLocatorData,
    ): Int {
        val request = ContentPositionTimelineOutgoingRequest.FetchTimelinePosition(
            documentOrder = documentOrder,
            locator = locator,
            
        )
        val result = bridgeInput.request(request, NativeBridgeChannelId.CONTENT_POSITION_TIMELINE)
        val response =
            result.await() as ContentPositionTimelineIncomingResponse.FetchTimelinePosition
        return response.timelinePosition
    }

    /**
     * Same flow as fetchLocator, with rangeLength added to the request so the native side gets a
     * length as well as a start offset.
     */
    suspend fun fetchLocatorAsRange(
        documentOrder: Int,
        rangeOffset: Int,
        rangeLength: Int,
    ): SimpleLocatorData {
        val request = ContentPositionTimelineOutgoingRequest.FetchLocatorAsRange(
            documentOrder = documentOrder,
            rangeOffset = rangeOffset,
            rangeLength = rangeLength,
            
        )
        val result = bridgeInput.request(request, NativeBridgeChannelId.CONTENT_POSITION_TIMELINE)
        val response =
            result.await() as ContentPositionTimelineIncomingResponse.FetchLocatorAsRange
        return response.locator
    }
}
