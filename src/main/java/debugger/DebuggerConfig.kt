package debugger

/** The on-device debugger: its log level and until when it stays on (0: off). */
data class DebuggerConfig(val logLevel: Int, val endTime: Long)
