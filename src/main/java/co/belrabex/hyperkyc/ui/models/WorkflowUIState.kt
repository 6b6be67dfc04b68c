/*
 * Describes each screen a workflow module can ask for, with that module's settings as fields and
 * its id in tag. UiStateCollector picks the action by subclass, and HKWebCoreActivity.uiStateOf
 * builds the WebView, NFCReader, BarcodeCapture, DocCapture and FaceCapture states from the page's
 * module JSON. Being Serializable lets a state travel in fragment arguments.
 */
package co.belrabex.hyperkyc.ui.models

import com.google.gson.JsonObject
import java.io.Serializable

/** The screen a workflow module asks for; tag is the module's id. */
sealed class WorkflowUIState(val tag: String) : Serializable {
    class ApiCall(tag: String, val url: String, val method: String, val body: JsonObject?) : WorkflowUIState(tag)
    /**
     * The defaults are the front side with only status 200 accepted. uiStateOf fills just side,
     * url and the status codes, so the remaining fields keep their defaults.
     */
    class DocCapture(
        tag: String, val side: String = "front", val url: String? = null, val allowedStatusCodes: List<Int> = listOf(200),
        val showEndState: String? = null, val isSuccess: String? = null, val disableOCR: Boolean = false,
        val textConfigs: Map<String, String>? = null
    ) : WorkflowUIState(tag)
    class FaceCapture(
        tag: String, val url: String? = null, val allowedStatusCodes: List<Int> = listOf(200), val showEndState: String? = null,
        val isSuccess: String? = null, val disableLiveness: Boolean = false, val textConfigs: Map<String, String>? = null
    ) : WorkflowUIState(tag)
    class BarcodeCapture(tag: String) : WorkflowUIState(tag)
    class VideoStatement(tag: String, val vsConfig: co.belrabex.hyperkyc.data.models.VideoStatementConfig) : WorkflowUIState(tag)
    class Form(tag: String, val showBackButton: Boolean, val moduleJson: String) : WorkflowUIState(tag)
    class CountryPicker(tag: String) : WorkflowUIState(tag)
    /**
     * NFCReaderFragment reads this state back from its arguments under "nfcUIState".
     */
    class NFCReader(tag: String, val showInstruction: Boolean) : WorkflowUIState(tag), Serializable
    class StopSessionRecording(
        tag: String, val showRecordingReview: Boolean, val showBackButton: Boolean, val textConfigs: Map<String, String>?
    ) : WorkflowUIState(tag)
    class WebView(
        tag: String, val subType: String?, val url: String, val data: String?, val openInAppBrowser: Boolean,
        val showBackButton: Boolean, val reloadOnRedirectFailure: Boolean, val textConfigs: Map<String, String>?,
        val showCloseIcon: Boolean = false, val hideTopBar: Boolean = false
    ) : WorkflowUIState(tag)
}
