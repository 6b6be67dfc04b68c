/*
 * Shows a web view step of a workflow. It first logs the call at debug level under a tag derived
 * from the calling class. It then either hands the whole state to the activity's in-app browser or
 * shows HKWebViewFragment with the state's fields copied into its arguments. On the fragment path
 * the activity's recreated flag is read into those arguments before it is cleared. On the browser
 * path the flag is left untouched.
 */
package co.belrabex.hyperkyc.webCore.ui

import android.app.Application
import android.os.Build

import androidx.core.os.bundleOf

import co.belrabex.hyperkyc.AnonymousSuffixPattern
import co.belrabex.hyperkyc.DebugFlags
import co.belrabex.hyperkyc.HKWebViewFragment
import co.belrabex.hyperkyc.LogUtils
import co.belrabex.hyperkyc.StackTraceUtil
import co.belrabex.hyperkyc.ui.models.WorkflowUIState

import java.util.Objects

import app.logging.Logger

class WebViewHandler(private val activity: HKWebCoreActivity, private val view: WorkflowUIState.WebView) {
    suspend fun invoke() {
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val tagBuilder = StringBuilder()
        // log tag from the caller's simple class name
        val element = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
        var tag = element?.className?.substringAfterLast('.')
            ?: HKWebCoreActivity::class.java.canonicalName ?: "N/A"
        // Removes each anonymousSuffix match from the tag; a tag without a match is used as is.
        val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // Keeps the first 23 characters on devices below API 26, where longer log tags are not
        // accepted.
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        val message = "startWebViewModule() called with: webViewUIState = $view"
        // Runs only when LogUtils.appendAndLog returns false, and then only if DebugFlags is on and the
        // package name contains co.belrabex.
        if (!LogUtils.appendAndLog(tagBuilder.append(tag).append(" - "), message, " ", logger, level)) {
            // Any failure in the reflective call yields a fallback name without co.belrabex, which
            // skips the debug block below.
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                val debugElement = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
                var debugTag = debugElement?.className?.substringAfterLast('.')
                    ?: HKWebCoreActivity::class.java.canonicalName ?: "N/A"
                val debugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
                Objects.toString(view)
            }
        }
        // With openInAppBrowser set, the state goes straight to the activity, and neither a
        // fragment nor the recreated flag is touched here.
        if (view.openInAppBrowser) {
            activity.openInAppBrowser(view)
        } else {
            // A null textConfigs becomes an empty map so the key is always present, and moduleId
            // takes its value from view.tag.
            activity.showFragment(HKWebViewFragment(), bundleOf(
                "moduleId" to view.tag,
                "subType" to view.subType,
                "url" to view.url,
                "data" to view.data,
                "showBackButton" to view.showBackButton,
                "showCloseIcon" to view.showCloseIcon,
                "reloadOnRedirectFailure" to view.reloadOnRedirectFailure,
                "textConfigs" to (view.textConfigs?.toMap() ?: emptyMap()),
                "isActivityRecreated" to activity.viewModel().activityState().isActivityRecreated,
                "hideTopBar" to view.hideTopBar
            ))
            // The current value is copied into the bundle above before this reset; in the opposite
            // order the fragment would always receive false.
            activity.viewModel().activityState().isActivityRecreated = false
        }
    }
}
