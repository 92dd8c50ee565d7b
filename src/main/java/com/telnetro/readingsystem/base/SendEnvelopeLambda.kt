package com.telnetro.readingsystem.base

import com.telnetro.nativebridge.message.NativeBridgeEnvelope

/**
 * Coroutine body that sends a native bridge envelope through the reading system view.
 */
public class SendEnvelopeLambda (
    private val readingSystemView: TelnetroReadingSystemView,
    private val envelope: NativeBridgeEnvelope,
) {
    /**
     * Sends the stored envelope on each call, so invoking it twice sends the same message twice.
     */
    public operator fun invoke() {
        readingSystemView.sendMessage(this.envelope)
    }
}
