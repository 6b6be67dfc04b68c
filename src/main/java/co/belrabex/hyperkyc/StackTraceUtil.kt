package co.belrabex.hyperkyc

object StackTraceUtil {
    @JvmStatic
    fun caller(expression: String): Any? {
        // First frame of a new Throwable's trace, or null if the trace is empty.
        return Throwable().stackTrace.firstOrNull()
    }
}
