// Stand-in for MoEngage's logcat writer and its log config (MoEngage isn't served).
package wa

import android.util.Log

/** Levels: 1 error, 2 warn, 3 info, 4 debug, 5 verbose. Prints levels at or above [logLevel]'s severity. */
object h_2 {
  @Volatile var logLevel = 3

  /** Whether logs print in a release (not debuggable) build. */
  @Volatile var enabledForReleaseBuild = false

  fun i(): Boolean = enabledForReleaseBuild

  fun k(logLevel: Int, tag: String, subTag: String, message: String, throwable: Throwable?) {
    if (logLevel > this.logLevel) return
    val priority = arrayOf(Log.ERROR, Log.WARN, Log.INFO, Log.DEBUG).getOrElse(logLevel - 1) { Log.VERBOSE }
    Log.println(priority, tag, "$subTag $message" + (throwable?.let { "\n" + Log.getStackTraceString(it) } ?: ""))
  }
}
