/*
 * A completion callback that ignores the throwable it receives, including null, and sets
 * holder.data to the values list.
 */
package co.belrabex.hyperkyc

import kotlin.jvm.internal.Lambda

internal class ResultAssigner(
    private val holder: ResponseStore.ResponseHolder,
    private val values: ArrayList<Any?>
) : Lambda<Unit>(1), (Throwable?) -> Unit {
    override fun invoke(
        error: Throwable?
    ) {
        holder.apply {
            data = values
        }
    }
}
