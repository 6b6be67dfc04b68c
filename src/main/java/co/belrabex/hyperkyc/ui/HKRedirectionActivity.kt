/*
 * An invisible trampoline activity that forwards the URI it was launched with to HKBrowserActivity
 * and then finishes. onCreate logs a debug line first, then starts the browser activity with
 * clear-top and single-top flags, so an existing browser instance receives the URI. The two inset
 * overrides required by BaseActivity log a message and then always throw
 * UnsupportedOperationException, so this activity supplies no inset content or view. Each method
 * derives its log tag the same way: the caller's simple class name, with AnonymousSuffixPattern
 * matches removed and a length cap on older API levels.
 */
package co.belrabex.hyperkyc.ui

import android.app.Application
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import co.belrabex.hyperkyc.AnonymousSuffixPattern
import co.belrabex.hyperkyc.BaseActivity
import co.belrabex.hyperkyc.DebugFlags
import co.belrabex.hyperkyc.LogUtils
import co.belrabex.hyperkyc.StackTraceUtil
import app.logging.Logger
import java.util.Objects

/**
 * Has no layout of its own; its only lasting effect is the forwarding done in onCreate.
 */
internal class HKRedirectionActivity : BaseActivity() {

    override fun getInsetContentId(): Int {
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val builder = StringBuilder()
        // Tag is the simple name of the calling class, without anonymous-class suffixes
        var tag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
            ?.className
            ?.substringAfterLast('.')
            ?: HKRedirectionActivity::class.java.canonicalName
            ?: "N/A"
        // replaceAll removes every match in the tag, not only the first one that find located.
        val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // Log tags are limited to 23 characters before API 26
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            // For example, a 30-character class name becomes its first 23 characters on API 25,
            // while API 26 and later keep the full name.
            tag = tag.substring(0, 23)
        }
        // The tag is passed as a separate argument here, unlike in onCreate; the nested branch
        // runs only when appendAndLog returns false.
        if (!LogUtils.appendAndLog(builder, tag, " - getInsetContentId() called without contentId : null ", logger, level)) {
            // Any failure in the reflective lookup, such as a missing class or a failed cast,
            // yields an empty name, and that name fails the package check below.
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                var debugTag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
                    ?.className
                    ?.substringAfterLast('.')
                    ?: HKRedirectionActivity::class.java.canonicalName
                    ?: "N/A"
                val debugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
            }
        }
        // Reached on every call, after logging, so no caller can get a content id from this
        // activity.
        throw UnsupportedOperationException("getInsetContentId() called without contentId : null")
    }

    override fun getInsetView(): View {
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val builder = StringBuilder()
        // Uses the same tag derivation as getInsetContentId.
        var tag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
            ?.className
            ?.substringAfterLast('.')
            ?: HKRedirectionActivity::class.java.canonicalName
            ?: "N/A"
        val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        if (!LogUtils.appendAndLog(builder, tag, " - getInsetView() called without View : null ", logger, level)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                var debugTag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
                    ?.className
                    ?.substringAfterLast('.')
                    ?: HKRedirectionActivity::class.java.canonicalName
                    ?: "N/A"
                val debugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
            }
        }
        // Like getInsetContentId, this always throws after logging.
        throw UnsupportedOperationException("getInsetView() called without View : null")
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Runs before any other work, as Android requires for onCreate overrides.
        super.onCreate(savedInstanceState)
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val builder = StringBuilder()
        var tag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
            ?.className
            ?.substringAfterLast('.')
            ?: HKRedirectionActivity::class.java.canonicalName
            ?: "N/A"
        val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        // A null bundle, as on first launch, is rendered as the text "null".
        val message = "OnCreate() called with savedInstanceState : $savedInstanceState"
        // The tag and separator are appended to the builder before the call, so the message is the
        // second argument here.
        if (!LogUtils.appendAndLog(builder.append(tag).append(" - "), message, " ", logger, level)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                var debugTag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
                    ?.className
                    ?.substringAfterLast('.')
                    ?: HKRedirectionActivity::class.java.canonicalName
                    ?: "N/A"
                val debugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
                Objects.toString(savedInstanceState)
            }
        }

        with(Intent(this, HKBrowserActivity::class.java)) {
            data =
                this@HKRedirectionActivity.intent.data
            // Together with SINGLE_TOP, an HKBrowserActivity already in the task is reused:
            // activities above it are closed and it gets the intent through onNewIntent instead of
            // a new instance being created.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(this)
            // Removes this activity from the back stack, so pressing back never returns to this
            // empty screen.
            finish()
        }
    }
}
