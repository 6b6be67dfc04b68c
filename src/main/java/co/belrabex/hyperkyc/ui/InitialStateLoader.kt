/*
 * Runs the activity's initialisation block in a new scope, which returns only after every child
 * coroutine started there has completed.
 */
package co.belrabex.hyperkyc.ui

import co.belrabex.hyperkyc.ActivityInitCoroutine
import kotlinx.coroutines.coroutineScope

internal class InitialStateLoader(private val activity: HKMainActivity) {
    suspend operator fun invoke() {
        coroutineScope(ActivityInitCoroutine(activity))
    }

}
