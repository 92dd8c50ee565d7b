/*
 * Stands for the player's reader view synchronization options in JSON exchanges; SyncMediaPlayer
 * exposes it as a settable property.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * How a synchronized-media player moves the reader view along with what it plays. No option of it is set from this side, so it writes no fields and the engine's defaults apply.
 */
class SyncMediaManagedReaderViewSynchronizationOptions {
    fun serialize(generator: JsonGenerator) {}

    companion object {
        /**
         * Never reads the node; it always returns a new empty instance.
         */
        fun parse(node: ObjectNode): SyncMediaManagedReaderViewSynchronizationOptions = SyncMediaManagedReaderViewSynchronizationOptions()
    }
}
