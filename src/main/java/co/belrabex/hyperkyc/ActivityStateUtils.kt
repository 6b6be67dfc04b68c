package co.belrabex.hyperkyc

import android.app.Activity
import android.view.WindowManager

object ActivityStateUtils {
    /** Whether [activity] is neither finishing nor destroyed, so its views may still change. */
    @JvmStatic
    fun isActive(activity: Activity): Boolean = !activity.isFinishing && !activity.isDestroyed
}

/** The workflow's screens resize for the keyboard. */
fun prepareActivity(activity: Activity) {
    activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
}

/** Keeps the screen out of screenshots and recents while [secure] is true. */
fun setSecureFlag(activity: Activity, secure: Boolean) {
    if (secure) activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
    else activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
}
