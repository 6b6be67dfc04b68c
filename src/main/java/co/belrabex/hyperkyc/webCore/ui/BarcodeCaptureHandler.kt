/*
 * Starts barcode capture on the activity, and only after prepareNativeModule has returned.
 */
package co.belrabex.hyperkyc.webCore.ui

import co.belrabex.hyperkyc.ui.models.WorkflowUIState

class BarcodeCaptureHandler(private val activity: HKWebCoreActivity, private val capture: WorkflowUIState.BarcodeCapture) {
    suspend fun invoke() {
        activity.prepareNativeModule()
        activity.startBarcodeCapture(capture)
    }
}
