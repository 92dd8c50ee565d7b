package app.resource

/** Thrown when a request uses a host that is not the telnetro appinternal host. */
class WrongHostException(message: String) : BridgeException(message)
