package app.resource

/**
 * Thrown when a request uses an HTTP method that is not allowed. Mapped to an HTTP 405 response
 * back to the WebView.
 */
class MethodNotAllowedException(message: String) : BridgeException(message)
