/*
 * Returns the top frame of a newly created Throwable's stack trace, or null if the trace is empty.
 */
package co.belrabex.hyperkyc

object StackTraceUtil {
    @JvmStatic
    fun caller(expression: String): StackTraceElement? {
        return Throwable().stackTrace.firstOrNull()
    }
}
