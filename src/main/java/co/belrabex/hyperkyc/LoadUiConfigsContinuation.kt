/*
 * Turns a flow-based UI config load into a single suspend call. It launches collection in the
 * activity's lifecycleScope and resumes the caller from inside the collector. Success and failure
 * both pass through one helper, which sets uiColorConfigData on the SDK before resuming, so the
 * SDK holds the same config the caller gets.
 */
package co.belrabex.hyperkyc

import android.view.View
import androidx.lifecycle.lifecycleScope
import co.belrabex.hypersnapsdk.HyperSnapSDK
import co.belrabex.hyperkyc.ui.HKMainActivity
import co.belrabex.hyperkyc.ui.models.NetworkUIState
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch

/**
 * Loads the UI config through the view model, hands it to the SDK and returns it.
 * A failed load falls back to a default config.
 */
internal suspend fun HKMainActivity.loadUIConfigs(binding: MainLayoutBinding): DynamicFormConfigLookup =
    suspendCoroutine { continuation ->
        lifecycleScope.launch {
            val viewModel = this@loadUIConfigs.viewModel
            val cfg = hyperKycConfig

            // The returned flow reports loading, success and failure states for this config.
            val flow = with(viewModel) {
                updateUIConfig(cfg)
            }

            // Shared by the success and fallback branches so the SDK update always happens before
            // the caller resumes.
            fun applyUiConfig() {
                HyperSnapSDK.getInstance().setUiConfig(this@loadUIConfigs, uiColorConfigData)
                continuation.resume(uiColorConfigData)
            }

            flow.collect {
                when (it) {
                    is NetworkUIState.Loading -> {
                        // Loading only changes the UI; the caller stays suspended.
                        showErrorScreen(false)
                        binding.lavLoader.visibility = View.VISIBLE
                    }

                    is NetworkUIState.Success -> {
                        uiColorConfigData = it.data
                        applyUiConfig()
                    }

                    is NetworkUIState.Failed, is NetworkUIState.NetworkFailure -> {
                        uiColorConfigData = DynamicFormConfigLookup()
                        applyUiConfig()
                    }

                    else -> {}
                }
            }
        }
    }
