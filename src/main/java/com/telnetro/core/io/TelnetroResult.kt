/*
 * Sealed, so a when over Success and Error needs no else branch; Error is a
 * TelnetroResult<Nothing>, so it fits any T.
 */
package com.telnetro.core.io

import com.telnetro.readingsystem.exception.TelnetroException

/** The outcome of a reading-system operation: its data or the failure. */
sealed class TelnetroResult<out T> {
    class Success<T>(val data: T) : TelnetroResult<T>()

    class Error(val exception: TelnetroException) : TelnetroResult<Nothing>()
}
