package network.rest

/** A 2xx answer and its body. */
class ResponseSuccess(val data: String) : NetworkResult
