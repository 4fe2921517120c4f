package com.sellarel.jlimomapprototype.utils.state

/**
 * The outcome of a JSON-RPC call: its data, or what went wrong.
 */
sealed class JsonRpcState<out T> {
    class Success<out T>(val data: T) : JsonRpcState<T>()

    class Error(val throwable: Throwable) : JsonRpcState<Nothing>()
}
