package model

import network.rest.NetworkResult
import network.rest.ResponseFailure
import network.rest.ResponseSuccess

/** What the server answered a request: a success with its body or a failure with its code. */
class ApiResponse(val result: NetworkResult) {
    val isSuccess: Boolean get() = result is ResponseSuccess

    /** The answered JSON text, or null on a failure. */
    val body: String? get() = (result as? ResponseSuccess)?.data

    val errorCode: Int get() = (result as? ResponseFailure)?.errorCode ?: 0
}
