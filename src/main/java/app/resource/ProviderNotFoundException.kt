package app.resource

/// Thrown when a requested resource provider is not found
class ProviderNotFoundException(message: String) : BridgeException(message)
