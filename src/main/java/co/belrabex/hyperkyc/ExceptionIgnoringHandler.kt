/*
 * Exception callback that discards every exception it receives without acting.
 */
package co.belrabex.hyperkyc

import kotlin.Unit

internal object ExceptionIgnoringHandler : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
    }
}
