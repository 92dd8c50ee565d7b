package app.resource

/**
 * Base class for exceptions raised while handling native-bridge asset requests. These exceptions
 * control how [AssetWebViewClient] responds to the WebView: wrong host or wrong resource let the
 * request go unhandled, while any other one becomes a 405 response.
 */
open class BridgeException(message: String) : Exception(message)
