package co.belrabex.hyperkyc

import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import co.belrabex.hyperkyc.data.network.NetworkRepo
import java.io.File
import co.belrabex.hyperkyc.core.hv.models.HSRemoteConfig
import co.belrabex.hyperkyc.ui.HKMainActivity
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Start of the workflow: checks the caller's config (error 104), loads the app's remote config,
 * the workflow's UI config and texts, then the workflow, checks the inputs it requires and shows
 * its first module. A failed workflow load shows the retry screen (111). A recreated activity
 * resumes the workflow instead.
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
        if (viewModel.flowState != 0) return
        viewModel.baseParams = activity.getBaseParams()
        // The logs the last run saved go to the server, as the remote config asks
        File(activity.filesDir, "hv/logs/app.log").takeIf { it.isFile }?.let { viewModel.viewModelScope.launch { viewModel.pushLogs("${NetworkRepo.serverUrl()}/logs", it) } }
        viewModel.remoteConfig = loadRemoteConfigContinuation(activity, activity.binding) as HSRemoteConfig
        activity.loadUIConfigs(activity.binding)
        val texts = suspendCoroutine { continuation ->
            activity.lifecycleScope.launch { TextConfigLoader(activity, activity.binding, continuation).load() }
        }
        texts.forEach { (screen, values) -> viewModel.strings[screen] = viewModel.gson.toJsonTree(values).asJsonObject }
        // The loaders showed the loader while they ran
        activity.binding.lavLoader.visibility = View.GONE
        if (viewModel.uiConfigState.isRecreated && viewModel.restoreState()) return
        activity.viewModel.loadWorkflowConfig(activity.getBaseParams())
            .onSuccess { if (HKMainActivity.validateInputs2(activity, it)) { activity.startSessionRecording(it); activity.viewModel.flowForward() } }
            .onFailure { activity.retryFT("error", null, 111, it.message, false, false) }
    }
}
