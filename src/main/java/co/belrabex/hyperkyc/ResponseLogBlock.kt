package co.belrabex.hyperkyc

import app.logging.Logger
import co.belrabex.hypersnapsdk.objects.HVResponse

/** Writes a capture module's accepted [response] to the debug log under [screenName]. */
internal class ResponseLogBlock(private val response: HVResponse, private val screenName: String) {
    operator fun invoke() {
        Logger.getInstance().log(Logger.LogLevel.DEBUG, "$screenName - response: $response")
    }
}

/** A response succeeds when its call's status code is one of [allowedStatusCodes]. */
internal fun HVResponse?.isSuccess(allowedStatusCodes: List<Int>): Boolean =
    this?.statusCode?.let { it in allowedStatusCodes } ?: false
