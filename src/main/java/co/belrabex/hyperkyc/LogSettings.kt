package co.belrabex.hyperkyc

/** Whether the SDK's logcat output is off: it is on only while debug logging is. */
object LogSettings {
    @JvmStatic
    fun isLogcatDisabled(): Boolean = !DebugFlags.isDebugEnabled()
}
