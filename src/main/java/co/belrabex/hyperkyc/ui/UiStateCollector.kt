package co.belrabex.hyperkyc.ui

import co.belrabex.hyperkyc.barcodeFlowContinuation
import co.belrabex.hyperkyc.startFaceFlow
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope
import androidx.core.os.bundleOf
import co.belrabex.hyperkyc.CountryPickerFragment

/** Runs each module the view model asks for. */
internal class UiStateCollector(private val scope: CoroutineScope, private val activity: HKMainActivity) :
    FlowCollector<WorkflowUIState> {
    override suspend fun emit(value: WorkflowUIState) {
        when (value) {
            is WorkflowUIState.ApiCall -> activity.runApiflow(value)
            is WorkflowUIState.NFCReader -> activity.startNFCFlow2(value)
            is WorkflowUIState.Form -> activity.startFormFlow(value)
            is WorkflowUIState.CountryPicker -> activity.showFragment(CountryPickerFragment(), bundleOf("moduleId" to value.tag))
            is WorkflowUIState.BarcodeCapture -> activity.barcodeFlowContinuation()
            is WorkflowUIState.VideoStatement -> activity.showFragment(co.belrabex.hyperkyc.VideoStatementFragment())
            is WorkflowUIState.FaceCapture -> activity.startFaceFlow(value)
            is WorkflowUIState.DocCapture -> activity.startDocFlow(value)
            is WorkflowUIState.WebView -> HKMainActivity.openWebView(activity, value)
            is WorkflowUIState.StopSessionRecording -> {
                // The recording ends here: its file is finished before the module reads it
                co.belrabex.hyperkyc.HVSessionRecorder.current?.stop(activity)
                HKMainActivity.stopSessionFlow2(activity, value)
            }
        }
    }
}

/**
 * Calls the API module: a reply other than 2xx goes to handleCustomApiExceptions, a failed call
 * to the network retry screen.
 */
internal suspend fun HKMainActivity.runApiflow(state: WorkflowUIState.ApiCall) {
    startApiFlow(state, false)
        .onSuccess { if (!it.isSuccessful) handleCustomApiExceptions(state, it.code, it.message, false) }
        .onFailure { handleAPIModuleFailure(state) }
}

/** Retry of a failed API module. */
internal class ApiRetryAction(private val activity: HKMainActivity, private val state: WorkflowUIState.ApiCall) :
    () -> Unit {
    override fun invoke() {
        activity.lifecycleScope.launch { activity.runApiflow(state) }
    }
}
