package com.core.data.result

/**
 * Outcome of a repository call: the data, or the exception that stopped it.
 */
sealed class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>()
    /**
     * Result<Nothing> makes an Error usable as any Result<T>.
     */
    data class Error(val exception: Exception) : Result<Nothing>()
}
