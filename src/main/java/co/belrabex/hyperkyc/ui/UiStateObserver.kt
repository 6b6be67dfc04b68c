/*
 * Checks for cancellation, then collects the view model's UI state and hands every emission to a
 * UiStateCollector for this activity and scope.
 */
package co.belrabex.hyperkyc.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

internal class UiStateObserver(private val activity: HKMainActivity) {

    suspend operator fun invoke(scope: CoroutineScope) {
        scope.ensureActive()
        activity.viewModel.uiState.collect(UiStateCollector(scope, activity))
    }

}
