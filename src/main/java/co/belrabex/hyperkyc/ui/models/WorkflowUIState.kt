package co.belrabex.hyperkyc.ui.models

import com.google.gson.JsonObject

/** The screen a workflow module asks for; tag is the module's id. */
sealed class WorkflowUIState(val tag: String) {
    class ApiCall(tag: String, val url: String, val method: String, val body: JsonObject?) : WorkflowUIState(tag)
    class DocCapture(tag: String) : WorkflowUIState(tag)
    class FaceCapture(tag: String) : WorkflowUIState(tag)
    class BarcodeCapture(tag: String) : WorkflowUIState(tag)
}
