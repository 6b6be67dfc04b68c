/*
 * Records a failed step by storing state under the given key that holds an HVError with code 3 and
 * a null second argument, passing the data source's enabled flag as isActivityDestroyed.
 */
package co.belrabex.hyperkyc.ui

import co.belrabex.hypersnapsdk.objects.HVError
import co.belrabex.hyperkyc.utils.stateHandler.HKStateData

internal class ErrorStateUpdater(
    private val activity: HKMainActivity,
    private val stateKey: String
) {
    suspend operator fun invoke() {
        activity.viewModel.dataSource.storeState(
            data = HKStateData(
                hvError = HVError(3, null)
            ),
            requestCode = stateKey,
            isActivityDestroyed = activity.viewModel.dataSource.enabled
        )
    }
}
