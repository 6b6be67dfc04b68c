package co.belrabex.hyperkyc.data.models.result

import java.io.Serializable

/** Data gathered by the workflow's modules, keyed by module id. */
open class HyperKycData(val modules: MutableMap<String, String> = linkedMapOf()) : Serializable {
    /** What a web view module returned. */
    data class WebviewData(val rawData: String? = null, val onboardingUrl: String? = null) : Serializable
}
