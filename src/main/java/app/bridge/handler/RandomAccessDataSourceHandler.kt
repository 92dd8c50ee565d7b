/*
 * Answers native requests for byte ranges of a data source. handleRequest dispatches on the
 * request type, and fetchChunk looks up the source by id through the provider given to
 * setDataSourceInteractor. It then reads start to end asynchronously and returns the bytes as one
 * Base64 string.
 */
package app.bridge.handler

import android.util.Base64
import com.telnetro.core.io.fetchChunkAsync
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.randomaccessdatasource.RandomAccessDataSourceIncomingRequest
import com.telnetro.nativebridge.message.randomaccessdatasource.RandomAccessDataSourceOutgoingResponse
import errors.FetchFailedException

class RandomAccessDataSourceHandler : BridgeChannelHandler() {

    /**
     * Null until setDataSourceInteractor runs; while null, every fetch throws
     * FetchFailedException.
     */
    private var dataSourceInteractor: DataSourceProvider? = null
    private val channelId = NativeBridgeChannelId.RANDOM_ACCESS_DATA_SOURCE

    fun setDataSourceInteractor(interactor: DataSourceProvider) {
        dataSourceInteractor = interactor
    }

    override fun getChannelId() = channelId

    suspend fun handleRequest(request: RandomAccessDataSourceIncomingRequest): RandomAccessDataSourceOutgoingResponse {
        // Fetch is the only branch, so this when expression compiles only if Fetch is the
        // request's sole subtype.
        return when (request) {
            is RandomAccessDataSourceIncomingRequest.Fetch -> {
                fetchChunk(request)
            }
        }
    }

    // Reads the requested byte range and returns it Base64-encoded; fails when the source or its data is unavailable.
    suspend fun fetchChunk(fetch: RandomAccessDataSourceIncomingRequest.Fetch): RandomAccessDataSourceOutgoingResponse.Fetch {
        val chunkData = dataSourceInteractor?.getDataSource(fetch.sourceId)?.fetchChunkAsync(
            fetch.start,
            fetch.end
        )?.await()

        // A null at any step of the chain (no provider, unknown source id, or null data) ends here
        // as FetchFailedException.
        if (chunkData == null) {
            throw FetchFailedException()
        }

        // NO_WRAP keeps the encoded text on one line with no inserted newlines.
        val arrayBuffer: String = Base64.encodeToString(chunkData, Base64.NO_WRAP)
        return RandomAccessDataSourceOutgoingResponse.Fetch(arrayBuffer)
    }
}
