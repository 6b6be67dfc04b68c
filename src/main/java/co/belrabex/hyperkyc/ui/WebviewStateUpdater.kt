/*
 * Saves webview result data as the state for the given key, passing the data source's enabled flag
 * as the third argument, in the same way as the error path.
 */
package co.belrabex.hyperkyc.ui

import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.utils.stateHandler.HKStateData

internal class WebviewStateUpdater(
    private val activity: HKMainActivity,
    private val webviewData: HyperKycData.WebviewData,
    private val stateKey: String
) {
    suspend operator fun invoke() {
        activity.viewModel.dataSource.storeState(
            data = HKStateData(webviewData = webviewData),
            stateKey,
            activity.viewModel.dataSource.enabled
        )
    }
}
