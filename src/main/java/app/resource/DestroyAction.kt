package app.resource

/** Action that tears down the [bridge]: marks it destroyed, clears queues/handlers, and destroys channels. */
class DestroyAction(private val bridge: NativeBridge) : () -> Unit {
    override fun invoke() {
        // Destroyed is set first so later send or request calls are refused before queues and
        // handlers are cleared.
        this.bridge.destroyed = true
        this.bridge.queuedEnvelopes.clear()
        this.bridge.pendingRequests.values.forEach { it.cancel() }
        this.bridge.pendingRequests.clear()
        this.bridge.envelopeHandler = null
        this.bridge.channels.destroy()
    }
}
