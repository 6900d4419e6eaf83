package com.sellerex.id.util

/**
 * Outcome of one request, e.g. one scid of a batch: a value or an error.
 */
sealed class RequestResult<out V, out E> {
    abstract val value: V?
    abstract val error: E?

    data class SuccessResult<out V>(override val value: V) : RequestResult<V, Nothing>() {
        override val error: Nothing?
            get() = null
    }

    data class FailureResult<out E>(override val error: E) : RequestResult<Nothing, E>() {
        override val value: Nothing?
            get() = null
    }
}
