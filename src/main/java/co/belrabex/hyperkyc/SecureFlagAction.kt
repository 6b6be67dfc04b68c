/*
 * Acts as a callback on an Activity that does nothing unless built with secure set to true. In
 * that case it builds a log tag from the current stack frame and passes a message to
 * LogUtils.appendAndLog. If that call returns false, it reads the package name and checks
 * DebugFlags. It then always calls setSecureFlag on the activity.
 */
package co.belrabex.hyperkyc

import android.app.Activity
import android.app.Application
import android.os.Build
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity
import app.logging.Logger

internal class SecureFlagAction(
    private val activity: HKWebCoreActivity,
    private val secure: Boolean
) : (Activity) -> Unit {
    override fun invoke(it: Activity) {
        if (secure) {
            val level = Logger.LogLevel.DEBUG
            val logger = Logger.getInstance()
            val builder = StringBuilder()
            // If the frame is missing, the tag falls back to the canonical class name of
            // HKWebCoreActivity, then to "N/A".
            var tag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
                ?: activity?.let { HKWebCoreActivity::class.java.canonicalName }
                ?: "N/A"
            // Strips anonymous-class suffixes, so "Outer$1$2" becomes "Outer".
            val tagMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
            if (tagMatcher.find()) {
                tag = tagMatcher.replaceAll("")
            }
            // Below API 26, tags longer than 23 characters are cut to 23.
            if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
                tag = tag.substring(0, 23)
            }
            val prefixed = builder.append(tag).append(" - ")
            val message = "setupSecureCheck() setting secure flag for ${it.localClassName}"
            if (!LogUtils.appendAndLog(prefixed, message, " ", logger, level)) {
                // Any reflection failure yields an empty package name, which fails the later
                // contains check.
                val packageName = runCatching {
                    (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                        .invoke(null) as Application).packageName
                }.getOrDefault("")
                if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                    // Tag and class name are computed here, but no debug line is written with them
                    var debugTag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
                        ?: activity?.let { HKWebCoreActivity::class.java.canonicalName }
                        ?: "N/A"
                    val debugTagMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                    if (debugTagMatcher.find()) {
                        debugTag = debugTagMatcher.replaceAll("")
                    }
                    if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        debugTag = debugTag.substring(0, 23)
                    }
                    it.localClassName
                }
            }
            // Runs whether or not the message was logged.
            setSecureFlag(it, true)
        }
    }
}
