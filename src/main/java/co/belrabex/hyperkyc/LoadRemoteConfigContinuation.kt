/*
 * Suspends the caller until a remote configuration arrives: a coroutine in the activity's
 * lifecycle scope collects a state flow into RemoteConfigCollector, which resumes it.
 */
package co.belrabex.hyperkyc

import androidx.lifecycle.lifecycleScope
import co.belrabex.hyperkyc.core.hv.models.HSRemoteConfig
import co.belrabex.hyperkyc.ui.HKMainActivity
import co.belrabex.hyperkyc.ui.models.NetworkUIState
import java.io.Serializable
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

internal suspend fun loadRemoteConfigContinuation(
    activity: HKMainActivity,
    binding: MainLayoutBinding
): Serializable = suspendCoroutine { continuation ->
    activity.lifecycleScope.launch {
        val displayModel = activity.viewModel
        val flow = flow<NetworkUIState<HSRemoteConfig>?> {
            FetchRemoteConfigFlow(displayModel)
        }
        flow.collect(RemoteConfigCollector(activity, binding, continuation))
    }
}
