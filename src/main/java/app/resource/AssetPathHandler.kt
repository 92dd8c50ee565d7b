package app.resource

import android.webkit.WebResourceResponse
import androidx.webkit.WebViewAssetLoader
import app.renlenex.ReaderStorage
import java.io.ByteArrayInputStream

/**
 * [WebViewAssetLoader.PathHandler] that serves byte ranges of source files already registered in a
 * [ReaderStorage], so the telnetro reader can fetch file content directly. Request paths have the
 * form `<sourceId>/<offset>/<length>`.
 */
class AssetPathHandler(private val storage: ReaderStorage) : WebViewAssetLoader.PathHandler {
    /**
     * A getter builds a fresh map for every response, so no header map is ever shared between
     * responses.
     */
    private val defaultHeaders
        get() = mapOf(
            "Cache-Control" to "no-cache",
            "Access-Control-Allow-Methods" to "GET",
            "Access-Control-Allow-Origin" to "*",
            "Access-Control-Expose-Headers" to "Content-Length"
        )

    /** Builds a 404 "ERROR" response with the default cache/CORS headers. */
    private fun errorResponse(): WebResourceResponse {
        return WebResourceResponse("text/plain", "utf-8", 404, "ERROR", defaultHeaders, null)
    }

    /**
     * Serves the requested byte range of a registered source as
     * `application/octet-stream`. Falls back to a 404 response for malformed paths,
     * unknown source ids, or any failure while fetching the chunk.
     */
    override fun handle(path: String): WebResourceResponse {
        // A path such as "3/1024/512" asks source 3 for 512 bytes starting at offset 1024; extra
        // or missing segments fail the size check.
        val components = path.split("/")

        if (components.size != 3) {
            return errorResponse()
        }

        // Each part must parse as a number: the id as Int, offset and length as Long, so a
        // non-numeric part or an Int overflow yields a 404.
        val sourceId = components[0].toIntOrNull()
        val offset = components[1].toLongOrNull()
        val length = components[2].toLongOrNull()

        if (sourceId == null || offset == null || length == null) {
            return errorResponse()
        }

        val dataSource = storage.dataSources[sourceId]
        if (dataSource == null) {
            return errorResponse()
        }

        // The whole chunk is fetched before the response is built, so any failure is caught here
        // and turned into a 404 instead of reaching the WebView.
        return try {
            val data = dataSource.fetchChunk(offset, offset + length).let { data ->
                ByteArrayInputStream(data)
            }

            WebResourceResponse(
                "application/octet-stream",
                null,
                200,
                "OK",
                defaultHeaders,
                data
            )
        } catch (e: Exception) {
            errorResponse()
        }
    }
}
