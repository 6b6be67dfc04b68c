package co.belrabex.hyperkyc.data.models.result

import co.belrabex.hypersnapsdk.objects.HVResponse
import com.google.gson.Gson
import org.json.JSONObject
import java.io.Serializable

/** Data gathered by the workflow's modules, keyed by module id. */
open class HyperKycData(val modules: MutableMap<String, String> = linkedMapOf()) : Serializable {
    /** What a web view module returned. */
    data class WebviewData(val rawData: String? = null, val onboardingUrl: String? = null) : Serializable

    /** What an API module's call answered: its status code and body. */
    data class APIData(val statusCode: Int, val responseBodyRaw: String) : Serializable {
        companion object {
            fun from(response: okhttp3.Response) = APIData(response.code, response.peekBody(Long.MAX_VALUE).string())
        }
    }

    /** What a video statement module returned: the log call's status code, its reply (images left out) and address, pass ("yes"/"no"), status message and statements. */
    data class VideoStatementData(
        val responseCode: Int, val responseRaw: String, val requestUrl: String,
        val isPass: String, val statusMessage: String, val statements: String
    ) : Serializable
    /** A capture's server answer: its status, the error it names, or its result. */
    class ResponseBody(val status: String? = null, val error: String? = null, val message: String? = null, val result: Result? = null) {
        /** What the server read: one entry of [details] per document found. */
        class Result(val details: List<Any>? = null)

        fun errorMessage(): String? = error ?: message
    }

    /** A document capture: the picture of its [side] and the server's answer to it. */
    class DocData(var side: String, val docImagePath: String?, val statusCode: Int?, val responseBodyRaw: String?, val attemptsCount: Int,
                  val headers: Map<String, String>? = null) {
        val responseBody get() = runCatching { Gson().fromJson(responseBodyRaw, ResponseBody::class.java) }.getOrNull()

        fun responseHeaders(): JSONObject? = headers?.let { JSONObject(it) }
        // The capture records no location or submission time and reads no barcode.
        fun latitude(): Double? = null
        fun longitude(): Double? = null
        fun submittedTimestamp(): Long? = null
        fun barcodeData(): String? = null

        fun isSuccess(allowedStatusCodes: List<Int>): Boolean = statusCode in allowedStatusCodes

        companion object {
            fun from(gson: Gson, side: String, response: HVResponse) =
                DocData(side, response.imageUri, response.statusCode, response.responseBody, response.attemptsCount, response.responseHeaders)
        }
    }

    /** A face capture: the picture and the server's answer to it. */
    class FaceData(val fullFaceImagePath: String?, val statusCode: Int?, val responseBodyRaw: String?, val attemptsCount: Int,
                   val headers: Map<String, String>? = null) {
        private val responseBody get() = runCatching { Gson().fromJson(responseBodyRaw, ResponseBody::class.java) }.getOrNull()

        fun responseHeaders(): JSONObject? = headers?.let { JSONObject(it) }
        // The capture keeps the full picture only: no crop, video, location or submission time.
        val croppedFaceImagePath: String? get() = null
        val videoPath: String? get() = null
        fun latitude(): Double? = null
        fun longitude(): Double? = null
        fun submittedTimestamp(): Long? = null

        fun isSuccess(allowedStatusCodes: List<Int>): Boolean = statusCode in allowedStatusCodes

        /** The server's error message, else [default]. */
        fun errorMessage(default: String? = null): String? = responseBody?.errorMessage() ?: default

        companion object {
            fun from(gson: Gson, response: HVResponse) =
                FaceData(response.imageUri, response.statusCode, response.responseBody, response.attemptsCount, response.responseHeaders)
        }
    }

    /** A face capture's data under its module id. */
    class FaceResult(val moduleId: String, val data: FaceData)

    fun setFaceResult(result: FaceResult) {
        modules[result.moduleId] = Gson().toJson(result.data)
    }
}
