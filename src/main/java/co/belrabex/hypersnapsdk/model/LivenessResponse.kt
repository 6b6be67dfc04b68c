package co.belrabex.hypersnapsdk.model

/** The liveness API's answer. */
data class LivenessResponse(val httpStatusCode: Int)
