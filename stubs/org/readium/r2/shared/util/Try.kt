// Stand-in for Readium 2 (org.readium.r2.shared.util.Try): the result of opening a publication.
package org.readium.r2.shared.util

sealed class Try<out S, out F : Throwable> {
    class Success<S>(val value: S) : Try<S, Nothing>()
    class Failure<F : Throwable>(val exception: F) : Try<Nothing, F>()

    val isSuccess: Boolean get() = this is Success
    val isFailure: Boolean get() = this is Failure

    fun getOrThrow(): S = when (this) {
        is Success -> value
        is Failure -> throw exception
    }

    fun exceptionOrNull(): F? = (this as? Failure)?.exception
}
