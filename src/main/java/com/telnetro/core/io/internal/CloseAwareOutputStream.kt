/*
 * Wraps an output stream so that a callback runs after the wrapped stream has been closed.
 */
package com.telnetro.core.io.internal

import java.io.FilterOutputStream
import java.io.OutputStream

internal class CloseAwareOutputStream(
  outputStream: OutputStream,
  private val onClose: () -> Unit
) : FilterOutputStream(outputStream) {
  override fun close() {
    super.close()
    onClose()
  }
}
