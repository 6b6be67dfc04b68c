/*
 * Checks for cancellation before collecting, then hands each finish event from the view model to a
 * FinishResultCollector bound to the same scope.
 */
package co.belrabex.hyperkyc.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

internal class FinishResultObserver(private val activity: HKMainActivity) {

    suspend operator fun invoke(scope: CoroutineScope) {
        scope.ensureActive()
        activity.viewModel.finishEvent.collect(FinishResultCollector(scope = scope, activity))
    }
}
