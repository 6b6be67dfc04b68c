/*
 * Starts face capture on the activity once prepareNativeModule has returned, in that fixed order.
 */
package co.belrabex.hyperkyc.webCore.ui

import co.belrabex.hyperkyc.ui.models.WorkflowUIState

class FaceCaptureHandler(private val activity: HKWebCoreActivity, private val capture: WorkflowUIState.FaceCapture) {
    suspend fun invoke() {
        activity.prepareNativeModule()
        activity.startFaceCapture(capture)
    }
}
