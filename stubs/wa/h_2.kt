// Stand-in for MoEngage's default log printer (MoEngage isn't served).
package wa

import android.util.Log
import app.logging.Logger

/** Prints MoEngage log lines through the app's logger (level 1 error … 5 verbose). */
object h_2 {
  /** Whether verbose logging was switched on for the "MoEngage" log tag. */
  fun i(): Boolean = Log.isLoggable("MoEngage", Log.VERBOSE)

  fun k(logLevel: Int, tag: String, subTag: String, message: String, throwable: Throwable?) =
    Logger.getInstance().log(logLevel, throwable) { "$tag$subTag $message" }
}
