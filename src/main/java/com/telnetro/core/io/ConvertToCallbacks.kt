/*
 * Bridges a suspending call that returns a TelnetroResult to plain callbacks. Each overload
 * launches a coroutine in the receiver scope, waits for the block, then passes Success to
 * onSuccess and Error's exception to onError.
 */
package com.telnetro.core.io

import com.telnetro.readingsystem.exception.TelnetroException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun <T> CoroutineScope.convertToCallbacks(
    block: suspend () -> TelnetroResult<T>,
    onSuccess: (T) -> Unit,
    onError: (TelnetroException) -> Unit
) {
    launch {
        when (val result = block()) {
            is TelnetroResult.Success -> onSuccess(result.data)
            is TelnetroResult.Error -> onError(result.exception)
        }
    }
}

/**
 * Variant for callers that ignore the success value: onSuccess takes no argument and the data is
 * dropped.
 */
fun <T> CoroutineScope.convertToCallbacks(
    block: suspend () -> TelnetroResult<T>,
    onSuccess: () -> Unit,
    onError: (TelnetroException) -> Unit
) {
    launch {
        when (val result = block()) {
            is TelnetroResult.Success -> onSuccess()
            is TelnetroResult.Error -> onError(result.exception)
        }
    }
}
