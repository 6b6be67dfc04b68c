/*
 * Continuation wrapper that resumes with Unit, ignoring the list it receives.
 */
package co.belrabex.hyperkyc

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ContinuationResumer(
    private val continuation: Continuation<Unit>
) : Function1<List<*>, Unit> {
    override fun invoke(it: List<*>) {
        continuation.resume(Unit)
    }
}
