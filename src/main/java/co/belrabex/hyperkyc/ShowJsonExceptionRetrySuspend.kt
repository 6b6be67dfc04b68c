/*
 * Runs ActivityInitCoroutine for the activity inside coroutineScope, which returns only after all
 * its child coroutines finish.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.ui.HKMainActivity
import kotlinx.coroutines.coroutineScope

internal suspend fun ShowJsonExceptionRetrySuspend(activity: HKMainActivity) {
    coroutineScope(ActivityInitCoroutine(activity, null))
}
