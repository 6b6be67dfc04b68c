/*
 * Reruns the same initialisation block as the initial load and suspends until all its child
 * coroutines finish.
 */
package co.belrabex.hyperkyc.ui

import co.belrabex.hyperkyc.ActivityInitCoroutine
import kotlinx.coroutines.coroutineScope

internal class RetryStateLoader(private val activity: HKMainActivity) {
    suspend operator fun invoke() {
        coroutineScope(ActivityInitCoroutine(activity))
    }
}
