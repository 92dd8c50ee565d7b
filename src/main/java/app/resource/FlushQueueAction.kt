package app.resource

/** Action that marks the [bridge] ready and dispatches any envelopes queued while it was not. */
class FlushQueueAction(private val bridge: NativeBridge) : () -> Unit {
    /**
     * Marks the bridge as ready and flushes queued outbound envelopes.
     */
    override fun invoke() {
        // The check makes the flush run once; after ready is set, dispatchEnvelope sends straight
        // to the handler instead of queueing again.
        if (!this.bridge.ready) {
            this.bridge.ready = true

            this.bridge.queuedEnvelopes.forEach { envelope ->
                this.bridge.dispatchEnvelope(envelope)
            }

            // Cleared after the loop, since removing items from the list while iterating over it
            // would throw.
            this.bridge.queuedEnvelopes.clear()
        }
    }
}
