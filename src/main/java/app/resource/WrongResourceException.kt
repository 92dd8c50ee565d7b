package app.resource

/** Thrown when a request targets a resource path that is not handled by the native bridge. */
class WrongResourceException(message: String) : BridgeException(message)
