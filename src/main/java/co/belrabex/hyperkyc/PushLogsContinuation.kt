/*
 * Fetches the workflow's remote config and hands each emitted state to PushLogsCollector,
 * suspending until the flow completes.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.ui.HyperKycViewModel
import java.io.File

suspend fun HyperKycViewModel.pushLogs(
    logBasePath: String,
    logFile: File,
) {
    val config = hyperKycConfig
    fetchWorkflowRemoteConfigAsync(config, false)
        .collect(PushLogsCollector(this, logBasePath, logFile))
}
