/*
 * Launches the web form module by running a JavaScript call in the session's WebView, then calls
 * onLoaded once the script has been evaluated. Before that it builds a debug log line whose prefix
 * is a tag taken from the first stack frame, with anonymous-class suffixes removed and cut to 23
 * characters on older Android. Calling the object as a function runs the same launch step.
 */
package co.belrabex.hyperkyc

import android.app.Application
import android.os.Build
import android.webkit.ValueCallback
import app.logging.Logger

/**
 * Implementing () -> Unit lets the launcher be passed anywhere a plain no-argument action is
 * expected, and invoke simply forwards to launch.
 */
class FormModuleLauncher(
    @JvmField val host: HyperKycSession,
    @JvmField val showBackButton: Boolean,
    @JvmField val onLoaded: () -> Unit
) : () -> Unit {

    override fun invoke() = launch()

    fun launch() {
        val view = host.webView
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val builder = StringBuilder()
        // If no frame is found, the tag falls back to HyperKycSession's canonical name, and then
        // to "N/A" when that name is null.
        var tag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
            ?.className
            ?.substringAfterLast('.')
            ?: HyperKycSession::class.java.canonicalName
            ?: "N/A"
        // Removes every match of AnonymousSuffixPattern.anonymousSuffix from the tag.
        val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // Log tags are limited to 23 characters before API 26
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            // For example, a 30-character tag keeps only its first 23 characters, while API 26 and
            // later keep the full tag.
            tag = tag.substring(0, 23)
        }
        // The builder now holds "<tag> - " and is passed as the prefix of the log line.
        val prefix = builder.append(tag).append(" - ")
        val message = "launchFormModuleJS() called with: showBackButton = $showBackButton"
        // The reflective lookup below runs only when appendAndLog returns false, and it falls back
        // to an empty package name if that lookup throws.
        if (!LogUtils.appendAndLog(prefix, message, " ", logger, level)) {
            // Host application's package name, looked up reflectively
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals")
                    .getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                var callerTag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
                    ?.className
                    ?.substringAfterLast('.')
                    ?: HyperKycSession::class.java.canonicalName
                    ?: "N/A"
                val callerMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(callerTag)
                if (callerMatcher.find()) {
                    callerTag = callerMatcher.replaceAll("")
                }
                if (callerTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    callerTag.substring(0, 23)
                }
            }
        }
        // showBackButton is written into the script as true or false, giving for example
        // webSDKFormModule.launch(true); the callback ignores the script's result string and only
        // calls onLoaded.
        view.evaluateJavascript(
            """
            webSDKFormModule.launch($showBackButton);
        """.trimIndent(),
            ValueCallback<String> { onLoaded() })
    }
}
