package co.belrabex.hyperkyc.data.models

import com.google.gson.JsonObject

/** A workflow as served by the workflow server: its properties and its modules in order. */
data class WorkflowConfig(
    val workflowId: String? = null,
    val properties: Properties? = null,
    val modules: List<JsonObject> = emptyList()
) {
    /** inputsRequired maps each input key to its type: string, number, boolean or image. */
    data class Properties(
        val secure: Boolean? = null,
        val useWebForm: Boolean? = null,
        val inputsRequired: Map<String, String>? = null,
        val enableBranding: Boolean? = null
    )
}
