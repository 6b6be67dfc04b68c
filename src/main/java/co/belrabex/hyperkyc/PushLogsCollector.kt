/*
 * Picks what to do with a log file from each remote-config state emitted while logs are pushed.
 * Loading states are ignored and network failures do nothing. A failed or null config uploads the
 * file under the default path. A successful config either uploads it under the app's own path or
 * takes the directory-deletion branch, depending on one flag.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.core.hv.models.HSRemoteConfig
import co.belrabex.hyperkyc.ui.models.NetworkUIState
import kotlinx.coroutines.flow.FlowCollector
import app.logging.Logger
import co.belrabex.hyperkyc.ui.HyperKycViewModel
import java.io.File

internal class PushLogsCollector(
    private val viewModel: HyperKycViewModel,
    private val logBasePath: String,
    private val logFile: File,
) : FlowCollector<NetworkUIState<HSRemoteConfig>?> {
    override suspend fun emit(value: NetworkUIState<HSRemoteConfig>?) {
        // Null is handled like Failed, so logs still upload to the default path when no config
        // state arrives.
        when (value) {
            is NetworkUIState.Loading -> return
            is NetworkUIState.Failed,
            null -> viewModel.pushLogsToRemote(
                HyperKycViewModel.buildLogUploadUrl("$logBasePath/default", logFile),
                logFile
            )

            is NetworkUIState.Success -> {
                // The fetched flag alone picks the branch; the upload path differs from the
                // fallback only by using hyperKycConfig.appId instead of default, e.g. base/abc123
                // for appId abc123.
                if (value.data.uploadLogs) {
                    viewModel.pushLogsToRemote(
                        HyperKycViewModel.buildLogUploadUrl("$logBasePath/${viewModel.hyperKycConfig.appId}", logFile),
                        logFile
                    )
                } else {
                    // Log upload is disabled by the remote config: the logs saved under the app's
                    // filesDir (hv/logs) are deleted, and nothing else there.
                    Logger.getInstance().deleteDirectory(viewModel.appContext.filesDir)
                }
            }

            is NetworkUIState.NetworkFailure -> Unit
        }
    }
}
