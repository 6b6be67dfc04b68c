package com.renvelia.base

/**
 * Each case carries both type parameters, so a when over Result stays exhaustive.
 */
sealed class Result<SUCCESS, FAILURE> {
    data class Success<SUCCESS, FAILURE>(val data: SUCCESS) : Result<SUCCESS, FAILURE>()
    data class Failure<SUCCESS, FAILURE>(val error: FAILURE) : Result<SUCCESS, FAILURE>()
}
