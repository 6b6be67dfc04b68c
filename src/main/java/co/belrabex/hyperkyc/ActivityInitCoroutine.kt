package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.ui.HKMainActivity
import kotlinx.coroutines.CoroutineScope

/**
 * Start of the workflow: checks the caller's config (error 104), loads the workflow, checks the
 * inputs it requires, then shows its first module. A failed load shows the retry screen (111). A
 * recreated activity resumes the workflow instead.
 */
internal class ActivityInitCoroutine(
    private val activity: HKMainActivity,
    private val completion: Any? = null
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (activity.isFinishing) return
        activity.checkWorkflowConfig()
        if (activity.isFinishing) return
        // A recreated activity goes on where the workflow stood, in this view model or as saved
        val viewModel = activity.viewModel
        if (viewModel.flowState != 0 || (viewModel.uiConfigState.isRecreated && viewModel.restoreState())) return
        activity.viewModel.loadWorkflowConfig(activity.getBaseParams())
            .onSuccess { if (HKMainActivity.validateInputs2(activity, it)) activity.viewModel.flowForward() }
            .onFailure { activity.retryFT("error", null, 111, it.message, false, false) }
    }
}
