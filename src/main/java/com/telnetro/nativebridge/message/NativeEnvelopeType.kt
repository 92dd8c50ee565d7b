/*
 * Envelope kinds, written by name. NativeBridgeEnvelope.parse handles BRIDGE_READY and
 * RESPONSE_ERROR apart from the rest.
 */
package com.telnetro.nativebridge.message

/**
 * What an envelope carries: the page's ready signal, a request awaiting an answer under the same
 * id, a notification, or the answer to a request.
 */
enum class NativeEnvelopeType {
    BRIDGE_READY,
    REQUEST,
    NOTIFICATION,
    RESPONSE_SUCCESS,
    RESPONSE_ERROR
}
