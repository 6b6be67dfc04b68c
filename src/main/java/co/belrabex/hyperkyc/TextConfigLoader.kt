/*
 * Collects the activity's module text flow and passes the outcome to a waiting continuation.
 * Loading hides the error screen and shows lavLoader, success resumes with the received map, and
 * either failure kind resumes with an empty map. Other states are ignored.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.ui.HKMainActivity
import co.belrabex.hyperkyc.ui.models.NetworkUIState

import android.view.View

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class TextConfigLoader(
    private val activity: HKMainActivity,
    private val binding: MainLayoutBinding,
    private val continuation: Continuation<Map<String, Map<String, Any>>>,
) {
    suspend fun load() {
        with(activity) {
            viewModel.moduleTextFlow.collect {
                when (it) {
                    is NetworkUIState.Loading -> {
                        showErrorScreen(false)
                        binding.lavLoader.visibility = View.VISIBLE
                    }

                    is NetworkUIState.Failed,
                    is NetworkUIState.NetworkFailure,
                    -> {
                        // Both failure kinds resume with an empty map, so the caller cannot tell a
                        // failure from a successful but empty result.
                        continuation.resume(emptyMap())
                    }

                    is NetworkUIState.Success -> {
                        continuation.resume(it.data)
                    }

                    else -> Unit
                }
            }
        }
    }
}
