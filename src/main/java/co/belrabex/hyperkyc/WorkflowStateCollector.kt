/*
 * Turns each state emitted by a workflow-completion flow into an action on the host activity.
 * Loading shows a loading screen with a localized processing message, Failed and Success close
 * through the navigator, and NetworkFailure shows an error page. The transaction id, error code
 * and success message captured at construction are used only for Success and NetworkFailure.
 */
package co.belrabex.hyperkyc

import androidx.core.os.bundleOf
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.ui.models.LoadingUIState
import co.belrabex.hyperkyc.ui.models.NetworkUIState
import kotlinx.coroutines.flow.FlowCollector

class WorkflowStateCollector<T>(
    data: HyperKycData,
    private val host: BaseActivity,
    private val errorCode: Int?,
    private val transactionId: String?,
    private val successMessage: String?,
    private val navigator: WorkflowNavigator,
    private val cancellable: Boolean
) : FlowCollector<NetworkUIState<T>> {

    private val hyperKycData: HyperKycData = data

    override suspend fun emit(value: NetworkUIState<T>) {
        val uiState = value
        // Prefers the localized commons string and falls back to the bundled resource when that
        // string is missing or empty.
        val processingMessage = host.mainViewModel().strings["commons"]?.getLocalizedString("finish_transaction_processing_text")?.takeIf { it.isNotEmpty() } ?: host.getString(R.string.hk_finish_transaction_processing_text)
        when(uiState) {
            is NetworkUIState.Loading -> {
                host.mainViewModel().loadingState.value = LoadingUIState.Processing
                // LoadingFragment receives the message in its arguments under the key
                // loading_message.
                host.showFragment(LoadingFragment(), bundleOf(Pair("loading_message", processingMessage)))
            }
            is NetworkUIState.Failed -> {
                // Uses fixed values here: transaction id "error", code 104.
                navigator.close(host, hyperKycData, "error", 104, "Workflow completion failed")
            }
            is NetworkUIState.Success -> {
                navigator.close(host,hyperKycData,transactionId,errorCode, successMessage)
            }
            is NetworkUIState.NetworkFailure -> {
                val apiFailureMessage = host.mainViewModel().strings["commons"]?.getLocalizedString(
                    "hk_api_network_error_text")?.takeIf { it.isNotEmpty() } ?: host.getString(R.string.hk_api_error_message)
                // Clears isFinishingWorkflow before the error page is shown.
                host.mainViewModel().isFinishingWorkflow = false
                host.showNetworkFailureErrorPage(transactionId,
                    hyperKycData,
                    errorCode,
                    apiFailureMessage,
                    true,cancellable)
            }
        }

    }
}
