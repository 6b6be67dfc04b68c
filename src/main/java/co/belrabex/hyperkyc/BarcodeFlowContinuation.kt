/*
 * Resumes barcode capture on the activity, passing null as the second argument.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.ui.HKMainActivity

internal suspend fun HKMainActivity.barcodeFlowContinuation(): Result<Nothing?> = this.let {
    HKMainActivity.handleBarcodeCapture(it, null)
}
