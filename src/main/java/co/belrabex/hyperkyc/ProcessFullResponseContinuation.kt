/*
 * Runs CoroutineUtils' full-response processing as a web core activity extension.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity

internal fun HKWebCoreActivity.processFullResponse(
) {
    CoroutineUtils.processFullResponse(this)
}
