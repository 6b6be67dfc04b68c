/*
 * Runs as a callback on an Activity and, only when the owning HKMainActivity's workflow config has
 * properties.secure set to true, logs a debug line and then calls setSecureFlag(it, true). The log
 * tag is the caller's simple class name, taken from the current stack, with any anonymous-suffix
 * match removed and a length cap on older Android versions. LogUtils.appendAndLog puts that tag in
 * front of the message. If that call returns false, the package name is read through reflection,
 * with any failure giving an empty string, and the tag is derived again under a debug flag.
 */
package co.belrabex.hyperkyc

import android.app.Activity
import android.app.Application
import android.os.Build
import co.belrabex.hyperkyc.ui.HKMainActivity
import app.logging.Logger

/** Sets the secure flag on an activity when the workflow is marked secure. */
internal class SecureFlagSetter(private val activity: HKMainActivity) : (Activity) -> Unit {
    override fun invoke(it: Activity) {
        val properties = this.activity.viewModel.workflowConfig.properties
        if (properties != null && properties.secure == true) {
            run {
                val logger = Logger.getInstance()
                val logLevel = Logger.LogLevel.DEBUG
                val stackTrace = Throwable().stackTrace
                // Frame 0 is this invoke method, so index 1 gives the caller. If that frame is
                // missing, the name falls back to HKMainActivity's canonical name and then to N/A.
                var str =
                    stackTrace.getOrNull(1)?.className?.substringAfterLast('.')
                        ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(str)
                if (matcher.find()) {
                    str = matcher.replaceAll("")
                }
                // Before API 26, Android rejects log tags longer than 23 characters, so longer
                // names are cut to their first 23 characters there.
                val substring =
                    if (str.length > 23 && Build.VERSION.SDK_INT < 26) str.substring(
                        0,
                        23
                    ) else str
                if (!LogUtils.appendAndLog(
                        StringBuilder().append(substring).append(" - "),
                        "setupSecureCheck() setting secure flag for ${it.localClassName}",
                        " ",
                        logger,
                        logLevel
                    )
                ) {
                    val result: Result<String> = try {
                        val invoke = Class.forName("android.app.AppGlobals")
                            .getMethod("getInitialApplication").invoke(null)
                        Result.success((invoke as Application).packageName)
                    } catch (th: Throwable) {
                        Result.failure(th)
                    }
                    val packageName2 = result.getOrDefault("")
                    if (DebugFlags.isDebugEnabled() && packageName2.contains("co.belrabex")) {
                        // Tag and message are computed here but not written anywhere
                        var tag = Throwable().stackTrace.getOrNull(1)?.className?.substringAfterLast('.')
                            ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                        val tagMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
                        if (tagMatcher.find()) {
                            tag = tagMatcher.replaceAll("")
                        }
                        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
                            tag.substring(0, 23)
                        }
                        it.localClassName
                    }
                }
            }
            setSecureFlag(it, true)
        }
    }
}
