package com.telnetro.readingsystem.exception

import com.telnetro.nativebridge.message.NativeBridgeErrorResponse

/** A failure of the reading system reported to the app. */
open class TelnetroException(message: String) : Exception(message)

/** Thrown when an annotation layer is used after it was destroyed. */
class ViewAnnotationLayerDestroyedException : TelnetroException("The annotation layer was destroyed")

/** Any failure as a [TelnetroException], keeping its message. */
fun Throwable.toTelnetroException(): TelnetroException =
    this as? TelnetroException ?: TelnetroException(message ?: javaClass.simpleName)

/** The page's error answer as a [TelnetroException] with its message. */
fun NativeBridgeErrorResponse.toTelnetroException(): TelnetroException = TelnetroException(message)
