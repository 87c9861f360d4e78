package app.common.util

import com.core.data.result.Result

/**
 * Runs a network call and turns any exception it throws into Result.Error.
 */
object LambdaBase {
    /**
     * Only Exception is caught; Errors still propagate to the caller.
     */
    suspend fun <T> execute(call: suspend () -> Result<T>): Result<T> = try {
        call()
    } catch (e: Exception) {
        Result.Error(e)
    }
}
