package com.renvelia.base

/**
 * Each case fixes the other type parameter to Nothing, so it fits any Result of its own type.
 */
sealed class Result<out SUCCESS, out FAILURE> {
    data class ResultSuccess<out SUCCESS>(val data: SUCCESS) : Result<SUCCESS, Nothing>()
    data class ResultFailure<out FAILURE>(val cause: FAILURE) : Result<Nothing, FAILURE>()
}
