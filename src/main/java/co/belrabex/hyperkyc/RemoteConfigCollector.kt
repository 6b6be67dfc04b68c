/*
 * Turns remote-config network states into UI changes and one resume of the suspended caller:
 * loading only shows the loader, success returns the fetched config, and failure or null returns a
 * default one.
 */
package co.belrabex.hyperkyc

import android.view.View
import co.belrabex.hyperkyc.core.hv.models.HSRemoteConfig
import co.belrabex.hyperkyc.ui.HKMainActivity
import co.belrabex.hyperkyc.ui.models.NetworkUIState
import java.io.Serializable
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.flow.FlowCollector

internal class RemoteConfigCollector(
    private val activity: HKMainActivity,
    private val binding: MainLayoutBinding,
    private val continuation: Continuation<Serializable>
) : FlowCollector<NetworkUIState<HSRemoteConfig>?> {
    override suspend fun emit(value: NetworkUIState<HSRemoteConfig>?) {
        when (value) {
            is NetworkUIState.Loading -> {
                activity.showErrorScreen(false)
                val lavLoader = binding.lavLoader
                lavLoader.visibility = View.VISIBLE
            }
            is NetworkUIState.Failed, is NetworkUIState.NetworkFailure, null -> {
                continuation.resume(HSRemoteConfig())
            }
            is NetworkUIState.Success -> {
                // A continuation resumes only once, so a second terminal state reaching this
                // collector would make resume throw.
                continuation.resume(value.data)
            }
            else -> {}
        }
    }
}
