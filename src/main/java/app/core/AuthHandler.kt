package app.core

import analytics.EventProperties
import android.content.Context
import app.model.SdkInstance

/** Logs the user out: records the logout event, then deletes the user's stored data. */
internal class AuthHandler(private val sdkInstance: SdkInstance) {
    fun logoutUser(context: Context, isForced: Boolean) {
        val details = EventProperties().addAttribute("type", if (isForced) "forced" else "manual")
        CoreInstanceManager.getController(sdkInstance).trackEvent(context, "MOE_LOGOUT", details)
        CoreInstanceManager.getInAppHandler(sdkInstance).deleteUser(context) {}
    }
}
