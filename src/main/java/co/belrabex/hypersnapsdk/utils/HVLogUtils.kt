/*
 * Static wrappers over android.util.Log, so Java code can call HVLogUtils.d and HVLogUtils.e
 * without going through INSTANCE.
 */
package co.belrabex.hypersnapsdk.utils

import android.util.Log

/** The SDK's log. */
object HVLogUtils {
    @JvmStatic fun d(tag: String, message: String) { Log.d(tag, message) }
    @JvmStatic fun e(tag: String, message: String, t: Throwable?) { Log.e(tag, message, t) }
}
