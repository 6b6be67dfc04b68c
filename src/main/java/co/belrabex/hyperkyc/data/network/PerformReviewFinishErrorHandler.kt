/*
 * Error callback that accepts any Throwable and silently discards it.
 */
package co.belrabex.hyperkyc.data.network

internal object PerformReviewFinishErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        // Failures are ignored
    }
}
