/*
 * Starts document capture on the activity, calling prepareNativeModule first so capture follows
 * preparation.
 */
package co.belrabex.hyperkyc.webCore.ui

import co.belrabex.hyperkyc.ui.models.WorkflowUIState

class DocCaptureHandler(private val activity: HKWebCoreActivity, private val capture: WorkflowUIState.DocCapture) {
    suspend fun invoke() {
        activity.prepareNativeModule()
        activity.startDocCapture(capture)
    }
}
