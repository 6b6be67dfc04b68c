/*
 * Collects the remote-config submission flow, built from the activity's config and form view
 * model, into RemoteConfigStateCollector, which resumes the continuation with the loaded config or
 * an empty fallback.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.core.hv.models.HSRemoteConfig
import co.belrabex.hyperkyc.ui.HKMainActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.flow

private suspend fun loadRemoteConfigCoroutine(
    activity: HKMainActivity,
    binding: LoaderBinding,
    continuation: Continuation<HSRemoteConfig>,
) {
    val formViewModel = activity.formViewModel
    val hyperKycConfig = activity.hyperKycConfig
    flow(
        RemoteConfigSubmitCoroutine(hyperKycConfig, false, formViewModel)
    ).collect(RemoteConfigStateCollector(activity, binding, continuation))
}
