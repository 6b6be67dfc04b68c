/*
 * Collects the remote workflow config fetch for the loading activity and turns each emitted
 * network state into loader, retry and flow-start updates. Every emission logs its outcome with
 * the time elapsed since the caller-supplied startTime. Failed and NetworkFailure hide the loader
 * and offer retry, Loading hides retry and the cancel button, and Success or null both call
 * startFlow.
 */
package co.belrabex.hyperkyc

import android.view.View
import co.belrabex.hyperkyc.core.hv.models.HSRemoteConfig
import co.belrabex.hyperkyc.ui.models.NetworkUIState
import co.belrabex.hyperkyc.webCore.ui.HKConfigLoadingActivity

suspend fun HKConfigLoadingActivity.LoadRemoteConfigCoroutine2(startTime: Long, binding: HkConfigLoadingBinding) {
            // The cancelled flag is checked once, before collection begins, so states emitted
            // afterwards are still handled below.
            if (cancelled) return

            // The second argument is whether this is a repeat attempt: a first attempt with
            // retryCount 0 passes false.
            viewModel.fetchWorkflowRemoteConfigAsync(hyperKycConfig, retryCount > 0)
                .collect { state ->
                    val timeTakenMs = System.currentTimeMillis() - startTime
                    when (state) {
                        is NetworkUIState.Failed -> {
                            logFetchStatus(
                                "failed",
                                out_ms = timeTakenMs,
                                t = state.t,
                                reason = state.reason
                            )
                            binding.lavWorkflowLoader.visibility = View.GONE
                            showRetry(
                                shouldShow = true,
                                statusCode = 111,
                                description = getString(R.string.hk_api_error_message),
                            )
                        }
                        is NetworkUIState.Loading -> {
                            // Hiding retry here clears any retry shown by an earlier failure while
                            // the next attempt is in progress.
                            showRetry(shouldShow = false)
                            binding.lavWorkflowLoader.visibility = View.VISIBLE
                            binding.btnCancel.visibility = View.GONE
                        }
                        is NetworkUIState.NetworkFailure -> {
                            logFetchStatus("network_failure", out_ms = timeTakenMs, t = null, reason = null)
                            binding.lavWorkflowLoader.visibility = View.GONE
                            showRetry(
                                shouldShow = true,
                                statusCode = 111,
                                description = getString(R.string.hk_api_error_message),
                            )
                        }
                        is NetworkUIState.Success -> {
                            logFetchStatus("success", out_ms = timeTakenMs, t = null, reason = null)
                            showRetry(false)
                            // Retry is hidden just above, so it does not stay visible once the
                            // flow begins with the fetched config.
                            startFlow(state.data)
                        }
                        null -> {
                            // No remote config: start with the default one
                            logFetchStatus("notFound", out_ms = timeTakenMs, t = null, reason = null)
                            showRetry(false)
                            startFlow(HSRemoteConfig())
                        }
                    }
                }
        }
