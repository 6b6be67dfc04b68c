package com.renvelia.devicefingerprint.tools

import com.renvelia.devicefingerprint.models.ErrorResponse
import com.renvelia.devicefingerprint.models.SubmitResponse

/** Receives the outcome of a submit. */
interface DataCallback {
    fun onResult(message: SubmitResponse)
    fun onError(errorMessage: ErrorResponse)
}
