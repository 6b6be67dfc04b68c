/*
 * Maps remote-config network states onto the loader UI and the waiting continuation. A loading
 * state hides the error screen and shows the loader, while success or failure resumes the
 * continuation with a config.
 */
package co.belrabex.hyperkyc

import android.view.View
import co.belrabex.hyperkyc.core.hv.models.HSRemoteConfig
import co.belrabex.hyperkyc.ui.HKMainActivity
import co.belrabex.hyperkyc.ui.models.NetworkUIState
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.flow.FlowCollector

internal class RemoteConfigStateCollector(
    private val activity: HKMainActivity,
    private val binding: LoaderBinding,
    private val continuation: Continuation<HSRemoteConfig>,
) : FlowCollector<NetworkUIState<HSRemoteConfig>?> {
    override suspend fun emit(value: NetworkUIState<HSRemoteConfig>?) {
        when (value) {
            is NetworkUIState.Loading -> {
                activity.showErrorScreen(false)
                binding.lavLoader.visibility = View.VISIBLE
            }

            is NetworkUIState.Failed,
            is NetworkUIState.NetworkFailure,
            null,
            -> continuation.resume(HSRemoteConfig())

            is NetworkUIState.Success -> continuation.resume(value.data)

            else -> Unit
        }
    }
}
