package co.belrabex.hyperkyc.data.models.result

import java.io.Serializable

/** Data gathered by the workflow's modules, keyed by module id. */
open class HyperKycData(val modules: MutableMap<String, String> = linkedMapOf()) : Serializable {
    /** What a web view module returned. */
    data class WebviewData(val rawData: String? = null, val onboardingUrl: String? = null) : Serializable

    /** What a video statement module returned: the log call's status code, its reply (images left out) and address, pass ("yes"/"no"), status message and statements. */
    data class VideoStatementData(
        val responseCode: Int, val responseRaw: String, val requestUrl: String,
        val isPass: String, val statusMessage: String, val statements: String
    ) : Serializable
}
