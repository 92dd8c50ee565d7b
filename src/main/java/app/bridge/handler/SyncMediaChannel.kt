/*
 * Binds a bridge handler to the sync-media channel and also serves as a ResourceLookup over its
 * own player map. Both fetch methods send a request that carries the timeline id, suspend until
 * the answer arrives, and cast it to the matching response type.
 */
package app.bridge.handler

import app.renlenex.SyncMediaPlayerImpl
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.syncmedia.SyncMediaIncomingResponse
import com.telnetro.nativebridge.message.syncmedia.SyncMediaOutgoingRequest
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData

/**
 * The synchronized-media channel: the players by id (their commands go out on it, their events come
 * in) and the timelines' locator look-ups.
 */
class SyncMediaChannel : BridgeChannelHandler(), ResourceLookup {

    override fun getChannelId() = NativeBridgeChannelId.SYNC_MEDIA

    /**
     * Keyed by player id and filled by callers. An id that is not present yields null from
     * findPlayer.
     */
    val players: MutableMap<Int, SyncMediaPlayerImpl> = mutableMapOf()

    fun findPlayer(playerId: Int): SyncMediaPlayerImpl? = players[playerId]

    /**
     * Here a ResourceLookup resource id is a player id, so an unknown id gives null.
     */
    override fun lookupResource(resourceId: Int): SyncMediaPlayerImpl? = findPlayer(resourceId)

    suspend fun fetchLocator(id: Int, position: SyncMediaTimelinePositionData): SimpleLocatorData {
        // If the answer is of another response type, the cast below throws ClassCastException
        // instead of returning.
        val response = bridgeInput.request(SyncMediaOutgoingRequest.FetchLocator(id, position), getChannelId()).await()
        return (response as SyncMediaIncomingResponse.FetchLocator).locator
    }

    suspend fun fetchTimelinePosition(id: Int, locator: SimpleLocatorData): SyncMediaTimelinePositionData {
        val response = bridgeInput.request(SyncMediaOutgoingRequest.FetchTimelinePosition(id, locator), getChannelId()).await()
        return (response as SyncMediaIncomingResponse.FetchTimelinePosition).position
    }
}
