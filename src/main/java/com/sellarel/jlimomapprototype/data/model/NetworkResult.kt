package com.sellarel.jlimomapprototype.data.model

/**
 * The outcome of a call of the service: its data, or the message of what went wrong.
 */
sealed class NetworkResult<out T> {
    class Success<out T>(val data: T) : NetworkResult<T>()

    class Error(val message: String?) : NetworkResult<Nothing>()
}
