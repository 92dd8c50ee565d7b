package app.resource

import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.webkit.WebViewAssetLoader
import androidx.webkit.WebViewClientCompat

/**
 * WebViewClient that serves the telnetro reader assets: it delegates standard asset loading to the
 * [assetLoader] and intercepts requests for the native bridge resource provider, delegating those
 * to the [interceptor].
 */
class AssetWebViewClient(
    private val assetLoader: WebViewAssetLoader,
    private val interceptor: RequestInterceptor
) : WebViewClientCompat() {
    /** Optional callback invoked when the WebView's render process is gone. */
    var renderProcessGoneCallback: (() -> Unit)? = null

    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
        // Reading the property once keeps the null check and the call on the same value; returning
        // true tells the WebView the crash was handled.
        val callback = renderProcessGoneCallback
        return if (callback == null) {
            super.onRenderProcessGone(view, detail)
        } else {
            callback()
            true
        }
    }

    /**
     * Serves telnetro assets and native-bridge resource-provider requests, answers 405 when the
     * interceptor rejects a request, and returns null otherwise.
     */
    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        if (request == null) {
            return null
        }

        val response = assetLoader.shouldInterceptRequest(request.url)

        if (response != null) {
            return response
        } else {
            val requestHandler = this.interceptor
            try {
                // Throwing rather than returning lets the catch below decide the outcome: a wrong
                // host or wrong resource yields null, so the WebView loads the URL normally.
                if (request.url.host != "appinternal.telnetro.com") {
                    throw WrongHostException("Wrong host")
                }
                // An empty path yields null here, which is treated as a wrong resource.
                val resource = request.url.pathSegments.firstOrNull()
                if (resource == "resourceprovider") {
                    return requestHandler.handleRequest(request)
                } else {
                    throw WrongResourceException("Wrong resource")
                }
            } catch (e: BridgeException) {
                // Only wrong host and wrong resource fall through to the WebView; every other
                // BridgeException, including subclasses added later, is answered with 405.
                return when (e) {
                    is MethodNotAllowedException -> {
                        WebResourceResponse(
                            "text/plain",
                            "utf-8",
                            405,
                            "Method Not Allowed",
                            null,
                            null
                        )
                    }
                    is WrongHostException, is WrongResourceException -> {
                        null
                    }
                    else -> {
                        WebResourceResponse(
                            "text/plain",
                            "utf-8",
                            405,
                            "Method Not Allowed",
                            null,
                            null
                        )
                    }
                }
            }
        }
    }

    /** Lets the WebView load only `blob:` and `data:` URLs; all other navigation is blocked. */
    override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
        // Returning true cancels the navigation, so every non-null URL other than blob: or data:
        // is blocked, while a null URL is left to the WebView.
        return url != null && !url.startsWith("blob:") && !url.startsWith("data:")
    }
}
