package app.logging

import android.util.Log
import java.io.File

/**
 * The project's logger: each line goes to logcat and is appended to the log file, which lives in
 * the temporary directory (the app's cache directory on Android).
 */
class Logger private constructor(private val file: File) {

    enum class LogLevel(val priority: Int) { VERBOSE(Log.VERBOSE), DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR) }

    /** Lines below this level are dropped. */
    var level: LogLevel = LogLevel.VERBOSE

    /** Writes [message] when [level] is enabled; returns whether it was written. */
    fun log(level: LogLevel, message: String): Boolean {
        if (level < this.level) return false
        Log.println(level.priority, TAG, message)
        synchronized(this) { file.appendText("${System.currentTimeMillis()} $level $message\n") }
        return true
    }

    /**
     * The engagement core's form: level 1 error, 2 warning, 3 info, 4 debug, else verbose; a
     * throwable's stack trace follows the message.
     */
    fun log(level: Int = 4, t: Throwable? = null, message: () -> String) {
        val logLevel = LogLevel.values().getOrElse(5 - level) { LogLevel.VERBOSE }
        log(logLevel, if (t == null) message() else message() + "\n" + Log.getStackTraceString(t))
    }

    /** The current log file, or null when nothing has been logged yet. */
    fun logFile(): File? = file.takeIf { it.exists() }

    /** Keeps a copy of the log file in [dir] (`hv/logs/app.log`). */
    fun saveLogs(dir: File) {
        logFile()?.copyTo(File(dir, "hv/logs/app.log"), overwrite = true)
    }

    /** Deletes the logs kept in [dir] by [saveLogs]. */
    fun deleteDirectory(dir: File) = File(dir, "hv/logs").deleteRecursively()

    companion object {
        private const val TAG = "App"
        private val shared by lazy { Logger(File(System.getProperty("java.io.tmpdir"), "app.log")) }

        @JvmStatic
        fun getInstance(): Logger = shared

        @JvmStatic
        fun print(level: Int = 4, t: Throwable? = null, message: () -> String) = shared.log(level, t, message)
    }
}
