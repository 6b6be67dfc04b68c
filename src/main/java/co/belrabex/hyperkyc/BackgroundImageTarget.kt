/*
 * Shows an image loaded by Picasso as the background of an HKWebCoreActivity, and logs each stage
 * of the load at debug level. Picasso calls onPrepareLoad when the load starts, then
 * onBitmapLoaded or onBitmapFailed with the result. The result goes to the binding's
 * backgroundView and, when it exists, to the activity's backgroundLayer, so both show the same
 * image or none.
 */
package co.belrabex.hyperkyc

import android.app.Application
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build

import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import app.logging.Logger

/**
 * Picasso keeps Target instances only weakly, so this object must stay referenced elsewhere until
 * a result arrives.
 */
internal class BackgroundImageTarget(

    private val activity: HKWebCoreActivity
) : Target {

    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
        logDebug(" - Background image load failed ")
        // Clearing the background on failure stops an earlier image from staying visible after a
        // failed reload.
        activity.binding().backgroundView.background = null
        activity.backgroundLayer?.background = null
    }

    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
        logDebug(" - Background image loaded ")
        // Building the drawable from the activity's resources sets its density, so the bitmap
        // scales to the screen.
        val background = BitmapDrawable(activity.resources, bitmap)
        activity.binding().backgroundView.background = background
        // Both views get the same drawable instance.
        activity.backgroundLayer?.background = background
    }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
        logDebug(" - Background image loading ")
    }

    /**
     * Logs [message] at debug level, tagged with the simple name of the calling class.
     */
    private fun logDebug(message: String) {
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val builder = StringBuilder()
        // If there is no caller element or class name, the tag falls back to this class's
        // canonical name, then to "N/A".
        var tag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
            ?.className
            ?.substringAfterLast('.')
            ?: BackgroundImageTarget::class.java.canonicalName
            ?: "N/A"
        // Any text that matches the shared anonymous-suffix pattern is removed from the tag.
        val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // Tags longer than 23 characters are rejected before API 26
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            // For example, a 30-character tag is cut to its first 23 characters on API 25, but is
            // kept whole from API 26.
            tag = tag.substring(0, 23)
        }
        // The branch below runs only when appendAndLog returns false.
        if (!LogUtils.appendAndLog(builder, tag, message, logger, level)) {
            // The package name is read by reflection; any failure gives an empty string, which
            // fails the check below.
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                // The tag is computed again here but not used further
                var debugTag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
                    ?.className
                    ?.substringAfterLast('.')
                    ?: BackgroundImageTarget::class.java.canonicalName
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
    }
}
