/*
 * A single method maps a WebView resource request to a response, or to null.
 */
package app.resource

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse

/**
 * Answers the WebView's requests that the asset loader does not serve (the resource providers'
 * files).
 */
interface RequestInterceptor {
    fun handleRequest(request: WebResourceRequest): WebResourceResponse?
}
