package app.resource

import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import app.renlenex.ReaderStorage
import com.telnetro.core.io.ResourceRequestOptions
import com.telnetro.core.io.base.ByteRangeRequest
import com.telnetro.core.io.base.ResourceMetadata

/// Intercepts request for resources made by Telnetro Reader
class ResourceInterceptor(
    /// The object responsible by everything related the resource storage
    @JvmField val resourceStorage: ReaderStorage
) : RequestInterceptor {

    /// Build headers based on resource request options and the metadata that Telnetro Reader has fetched about
    fun buildHeaders(
        metadata: ResourceMetadata,
        path: String,
        range: ByteRangeRequest?,
        options: ResourceRequestOptions
    ): Map<String, String> {

        // Header values are built as strings here; the map is returned to the WebResourceResponse
        // constructor as-is.
        val headers = mutableMapOf<String, String>()

        // The webview must not cache any resources
        headers["Cache-Control"] = "no-store"

        // Indicate whether the resource accepts ranges
        val canAcceptRanges = metadata.acceptsRanges
        headers["Accept-Ranges"] = if (canAcceptRanges == true) "bytes" else "none"

        // Indicate media type, falling back to the one matching the file extension
        (metadata.mediaType ?: MimeTypes.extensionToMimeType[path.split(".").last()])?.let {
            headers["Content-Type"] = it
        }

        // Indicate content length
        (range?.let { it.end?.minus(it.start) } ?: metadata.size)?.let {
            headers["Content-Length"] = it.toString()
        }

        // Indicate full resource length
        var contentRange: String? = null
        // Inclusive last byte is end - 1, e.g. start 0 and exclusive end 500 on a 1000-byte
        // resource give "bytes 0-499/1000"; total becomes "*" when the size is unknown.
        options.range?.let {
            (it.end ?: metadata.size)?.let { end ->
                contentRange = "bytes ${it.start}-${end - 1}/${metadata.size?.toString() ?: "*"}"
            }
        }
        // With no range, or no end and no size, this header carries the text "null" rather than
        // being left out.
        headers["X-Telnetro-Content-Range"] = contentRange.toString()

        return headers
    }

    /// Build an actual ByteRangeRequest, this ByteRangeRequest, which use end to denote the absolute byte pos instead of the amount bytes, is converted from
    /// an HTTP-style Range header.
    fun parseRange(request: WebResourceRequest): ByteRangeRequest? {
        var byteRangeRequest: ByteRangeRequest? = null
        // Parse the specified byte range, if any
        request.requestHeaders["X-Telnetro-Range"]?.let { rangeHeader ->
            // Range header is formatted as "bytes=<startPos>-<endPos>"
            if (rangeHeader.startsWith("bytes")) {
                val oneRangeOnly =
                    rangeHeader.removePrefix("bytes=") // The end position is inclusive
                val range = oneRangeOnly.split("-")
                // A missing or non-numeric start throws NumberFormatException; a header like
                // "bytes=5-" fails on the empty end the same way.
                val start = range.first().toLong()
                // The header's end is inclusive, so "bytes=0-99" becomes start 0, exclusive end
                // 100.
                val end = range.last().toLong() + 1L // Add one because we need exclusive end.
                byteRangeRequest = ByteRangeRequest(start, end)
            } else {
                // Any range header not starting with "bytes" is rejected instead of ignored.
                throw MethodNotAllowedException("The request does not contain the correct data")
            }
        }
        return byteRangeRequest
    }

    /// Translates a WebKit GET request to a request for a resource and converts it's response to the correct format
    override fun handleRequest(request: WebResourceRequest): WebResourceResponse? {
        val response: WebResourceResponse?

        when (request.method) {
            "GET" -> {
                // Segment 0 is the fixed resource name, segment 1 the provider id and the rest the
                // resource path; a non-numeric id throws NumberFormatException.
                val resourceProviderId = request.url.pathSegments[1].toInt()
                val path = request.url.pathSegments.drop(2).joinToString("/")

                // Parsed before the provider lookup, so a malformed range fails even when the
                // provider exists.
                val range = parseRange(request)

                // Setup the resource request options
                val options = ResourceRequestOptions(
                    parseAccept(request),
                    range
                )

                // Determines if the resource is absent, or present
                val provider = resourceProviderId.let {
                    resourceStorage.providers[it]
                }

                Log.d("ResourceProviderInter", "Handle get resource thread: ${Thread.currentThread().name}")

                // The response that is passed to the WebView
                response = if (provider != null) {
                    // The range in the options is handed to the provider, which is expected to
                    // return only that span.
                    val serviceResponse = provider.fetch(path, options)

                    val headers =
                        buildHeaders(serviceResponse.metadata, path, range, options)
                    val stream = serviceResponse.asInputStream()
                    // Status is 200 even for ranged reads; the range actually served is reported
                    // through X-Telnetro-Content-Range. Null MIME type and encoding leave
                    // Content-Type to the headers.
                    WebResourceResponse(
                        null,
                        null,
                        200,
                        "OK",
                        headers,
                        stream
                    )
                } else {
                    throw ProviderNotFoundException("Resource provider not found")
                }
            }
            "HEAD" -> {
                val resourceProviderId = request.url.pathSegments[1].toInt()
                val path = request.url.pathSegments.drop(2).joinToString("/")

                val range = parseRange(request)

                // Setup the resource request options
                val options = ResourceRequestOptions(
                    parseAccept(request),
                    range
                )

                // Determines if the resource is absent, or present
                val provider = resourceProviderId.let {
                    resourceStorage.providers[it]
                }

                // The response that is passed to the WebView

                response = if (provider != null) {
                    // HEAD fetches only metadata and returns a response with no body stream.
                    val metaDataResponse = provider.fetchMetadata(path, options)

                    val headers = metaDataResponse.let { buildHeaders(it, path, range, options) }
                    WebResourceResponse(null, null, 200, "OK", headers, null)
                } else {
                    throw ProviderNotFoundException("Resource provider not found")
                }
            }
            else -> throw MethodNotAllowedException("Method was not either get or head")
        }
        return response
    }

    /// Parse the "Accept" header
    fun parseAccept(request: WebResourceRequest): List<String>? {
        // Each comma-separated entry is trimmed but kept whole, so quality parameters like
        // ";q=0.8" stay attached.
        return request.requestHeaders["Accept"]?.split(",")?.map { it.trim() }
    }
}
