/*
 * Fetches the transaction state over the network and hands the result, or null on any failure, to
 * a continuation supplied by the caller. It also drives the loader view while the request runs.
 * fetch logs the request, then builds a TransactionStateRequest body and a merged header map. It
 * collects NetworkRepo's flow into NetworkStateCollector, which resumes that continuation on
 * success or failure. Upstream exceptions skip the collector: the catch stage logs them and
 * resumes the same continuation with null.
 */
package co.belrabex.hyperkyc

import android.app.Application
import android.os.Build
import android.view.View
import co.belrabex.hyperkyc.data.models.state.TransactionStateRequest
import co.belrabex.hyperkyc.data.models.state.TransactionStateResponse
import co.belrabex.hyperkyc.data.network.NetworkRepo
import co.belrabex.hyperkyc.ui.HKMainActivity
import co.belrabex.hyperkyc.ui.models.NetworkUIState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import app.logging.Logger
import java.util.Objects
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

// Builds a log tag from the calling frame's simple class name, falling back to the given class name.
@Suppress("NOTHING_TO_INLINE")
private inline fun callerTag(fallbackClassName: String?): String {
    // When StackTraceHelper yields no frame, the fallback class name is used, and "N/A" if that is
    // null too.
    val element = StackTraceHelper.callerElement("Throwable().stackTrace") as StackTraceElement?
    var tag = element?.className?.substringAfterLast('.') ?: fallbackClassName ?: "N/A"
    val matcher = LogTagPattern.CLASS_SUFFIX.matcher(tag)
    if (matcher.find()) {
        tag = matcher.replaceAll("")
    }
    // Android caps log tags at 23 characters below API 26, so there a 30-character tag keeps only
    // its first 23; from API 26 it stays whole.
    if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
        tag = tag.substring(0, 23)
    }
    return tag
}

// Package name of the running application, or an empty string if it cannot be resolved.
private fun initialPackageName(): String =
    runCatching {
        // Any reflective failure, or a null application failing the cast, is caught by runCatching
        // and gives "".
        val application = Class.forName("android.app.AppGlobals").getMethod("getInitialApplication").invoke(null)
        (application as Application).packageName
    }.getOrDefault("")

class LoadTransactionStateSuspend(
    private val activity: HKMainActivity,
    private val binding: LoaderBinding,
    private val continuation: Continuation<TransactionStateResponse?>
) {

    // Turns each network UI state into either a loader update or a resume of the shared
    // continuation.
    class NetworkStateCollector(
        private val activity: HKMainActivity,
        private val binding: LoaderBinding,
        private val continuation: Continuation<TransactionStateResponse?>
    ) : FlowCollector<NetworkUIState<TransactionStateResponse>> {

        override suspend fun emit(value: NetworkUIState<TransactionStateResponse>) {
            // States other than the four listed are ignored, leaving the caller suspended until a
            // later emission resumes it.
            when (value) {
                is NetworkUIState.Loading -> {
                    // Loading does not resume the continuation; it only hides the error screen and
                    // shows the loader.
                    activity.showErrorScreen(false)
                    binding.lavLoader.visibility = View.VISIBLE
                }
                is NetworkUIState.Failed, is NetworkUIState.NetworkFailure -> {
                    continuation.resume(null)
                }
                is NetworkUIState.Success -> {
                    continuation.resume(value.data)
                }
                else -> Unit
            }
        }
    }

    // The response reaches the caller through the continuation, not through this function's
    // return.
    suspend fun fetch() {
        val formViewModel = activity.getFormViewModel()
        val inputs = activity.getHyperKycData().inputs
        val workflowConfigHash = activity.getHyperKycData().workflowConfig.hash
        val logger = Logger.getInstance()
        val builder = StringBuilder()
            .append(callerTag(FormViewModel::class.java.canonicalName))
            .append(" - ")
        // The block below runs only when write returns false.
        if (!SeparatedLogWriter.write(
                builder,
                "fetchTransactionState() called with: inputs = [$inputs], workflowConfigHash = [$workflowConfigHash]",
                " ",
                logger,
                Logger.LogLevel.DEBUG
            )
        ) {
            val packageName = initialPackageName()
            if (DebugFlag.isEnabled() && packageName.contains("co.belrabex")) {
                // Tag and message are evaluated here but not printed.
                callerTag(FormViewModel::class.java.canonicalName)
                Objects.toString(inputs)
            }
        }
        val body = TransactionStateRequest(inputs, workflowConfigHash)
        // toMutableMap makes a new map, so adding uniqueId leaves the map from buildMetadata
        // unchanged.
        val headers = formViewModel.buildMetadata().toMutableMap<String, String?>()
        headers["uniqueId"] = formViewModel.hyperKycConfig.uniqueId
        // Null values become empty strings, e.g. a null uniqueId is sent as "".
        val nonNullHeaders = headers.mapValues { entry -> entry.value ?: "" }
        // requestHeaders are put last, so they win on shared keys: uniqueId "" here and "abc"
        // there gives "abc".
        val mergedHeaders = buildMap<String, String> {
            putAll(nonNullHeaders)
            putAll(formViewModel.requestHeaders)
        }
        // flowOn moves only the upstream request to IO; the collector still runs in the caller's
        // context, where emit touches views.
        NetworkRepo.fetchTransactionState(body, mergedHeaders).flowOn(Dispatchers.IO)
            .catch {
                val errorLogger = Logger.getInstance()
                val errorBuilder = StringBuilder()
                    .append(callerTag(javaClass.canonicalName))
                    .append(" - loadTransactionState:  ")
                val localizedMessage = it.localizedMessage
                LogWriter.write(
                    errorBuilder,
                    if (localizedMessage != null) "\n$localizedMessage" else "",
                    errorLogger,
                    Logger.LogLevel.ERROR
                )
                val packageName = initialPackageName()
                if (DebugFlag.isEnabled() && packageName.contains("co.belrabex")) {
                    // Tag and message are evaluated here but not printed.
                    callerTag(javaClass.canonicalName)
                    it.localizedMessage?.let { text -> "\n$text" }
                }
                // The caller sees a thrown error the same way as a Failed or NetworkFailure state:
                // a null response.
                continuation.resume(null)
            }.collect(NetworkStateCollector(activity, binding, continuation))
    }
}
