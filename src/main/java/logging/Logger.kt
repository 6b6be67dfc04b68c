package logging

import android.util.Log

/** The workflow's logger: writes messages at or above [level] to logcat under the tag "HyperKyc". */
class Logger private constructor() {
    enum class Level(val priority: Int) { VERBOSE(Log.VERBOSE), DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR) }

    var level: Level = Level.INFO

    /** Writes [message] when [level] is enabled; returns whether it was written. */
    fun log(level: Level, message: String): Boolean {
        if (level < this.level) return false
        Log.println(level.priority, "HyperKyc", message)
        return true
    }

    companion object {
        private val instance = Logger()

        @JvmStatic
        fun getInstance(): Logger = instance
    }
}
