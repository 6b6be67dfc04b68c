/*
 * Bridges permission requests from page JavaScript in a WebView to Android runtime permissions and
 * reports the outcome back to the page. setAndRequestPermission maps a label to a manifest
 * permission, stores it with the dialog texts, and launches the system request. The launcher
 * callback either reports success or shows PermissionDialog. The dialog then opens app settings,
 * re-requests, or reports denial. sendPermissionResult clears the shared pending state and calls
 * window.nativePermissionResultCallback in the page.
 */
package co.belrabex.hyperkyc.utils

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.webkit.WebView

import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import co.belrabex.hyperkyc.ActionListener
import co.belrabex.hyperkyc.AnonymousSuffixPattern
import co.belrabex.hyperkyc.DebugFlags
import co.belrabex.hyperkyc.LogUtils
import co.belrabex.hyperkyc.PermissionDialog
import co.belrabex.hyperkyc.StackTraceUtil

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import app.logging.Logger

class WebViewPermissionHandler(
    activityResultCaller: ActivityResultCaller,
    private val activity: Activity,
    private val webView: WebView,
    private val cancelable: Boolean,
) {
    private val gson = Gson()
    /**
     * The pending manifest permission. Null means no request is in progress; sendPermissionResult
     * resets it, which also turns retryPendingPermissionRequest into a no-op.
     */
    private var permission: String? = null
    private var permissionTextConfig: Map<String, String>? = null
    /**
     * Registered during construction because AndroidX requires result launchers to be registered
     * before the caller is started.
     */
    private val permissionLauncher =
        activityResultCaller.registerForActivityResult(RequestPermission()) { isGranted ->
            if (permission == android.Manifest.permission.ACCESS_FINE_LOCATION) {
                val isFinePermissionGranted = ContextCompat.checkSelfPermission(
                    activity,
                    android.Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
                val isCoarsePermissionGranted = ContextCompat.checkSelfPermission(
                    activity,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
                if (isFinePermissionGranted || isCoarsePermissionGranted) {
                    sendPermissionResult(true, "")
                } else {
                    handlePermissionDialog()
                }
            } else {
                if (isGranted) {
                    sendPermissionResult(true, "")
                } else {
                    handlePermissionDialog()
                }
            }
        }

    /**
     * Relaunches the system request for the still-pending permission, for example after the user
     * returns from app settings; it does nothing once a result has been sent.
     */
    fun retryPendingPermissionRequest() {
        logD("retryPendingPermissionRequest() called ")
        permission?.let {
            permissionLauncher.launch(it)
        }
    }

    fun setAndRequestPermission(permission: String, permissionTextConfigJSON: String) {
        logD(
            "setAndRequestPermission() called with: permission = $permission permissionTextConfigJSON = $permissionTextConfigJSON",
            true
        )
        // Only the four labels are accepted. Any other label, such as "Storage", reports failure
        // and returns before anything is launched; permission stays null because
        // sendPermissionResult clears it.
        this.permission = when (permission) {
            "Camera" -> android.Manifest.permission.CAMERA
            "Mic" -> android.Manifest.permission.RECORD_AUDIO
            "FineLocation" -> android.Manifest.permission.ACCESS_FINE_LOCATION
            "CoarseLocation" -> android.Manifest.permission.ACCESS_COARSE_LOCATION
            else -> {
                sendPermissionResult(false, "Permission not supported")
                return
            }
        }
        val type = object : TypeToken<Map<String, String>>() {}.type
        // The parsed map is passed to PermissionDialog unchanged to supply its texts.
        permissionTextConfig = gson.fromJson(permissionTextConfigJSON, type)
        permissionLauncher.launch(this.permission)
    }

    fun handlePermissionDialog() {
        logD("handlePermissionDialog() called ")
        permission?.let {
            val dialog = PermissionDialog()
            dialog.show(
                it,
                permissionTextConfig,
                activity,
                object : ActionListener {
                    override fun onActionClick() {
                        // When no rationale should be shown, the system dialog may no longer
                        // appear, so the app details settings screen is opened instead. No result
                        // is sent on that path, so the request stays pending for
                        // retryPendingPermissionRequest.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, it)) {
                            val intent = Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:${activity.applicationContext.packageName}")
                            )
                            activity.startActivity(intent)
                        } else {
                            permissionLauncher.launch(permission)
                        }
                    }

                    override fun onCancel() {
                        // Dismissing the dialog counts as a denial with an empty reason.
                        sendPermissionResult(false, "")
                    }
                },
                cancelable,
                true
            )
        }
    }

    fun sendPermissionResult(isGranted: Boolean, failureReason: String) {
        logD("sendPermissionResult() called with: isGranted = $isGranted failureReason = $failureReason", true)
        logD("resetRequiredPermission() called ")
        // State is cleared before posting, so a later retry cannot relaunch a request that has
        // already been answered.
        permission = null
        permissionTextConfig = null
        // Posting runs the script on the WebView's thread, where evaluateJavascript must be
        // called.
        webView.post {
            // For example, an unsupported label produces
            // window.nativePermissionResultCallback(false, "Permission not supported").
            webView.evaluateJavascript(
                """
        window.nativePermissionResultCallback($isGranted, "$failureReason")
    """.trimIndent(), null
            )
        }
    }

    // Inlined so the caller's stack frame is the one resolved for the tag.
    private inline fun callerTag(): String {
        val element = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
        var tag = element?.className?.substringAfterLast('.')
            ?: WebViewPermissionHandler::class.java.canonicalName
            ?: "N/A"
        // Strips the anonymous-class suffix so that lambdas and object expressions log under their
        // enclosing class name.
        val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // Below API 26, Android limits log tags to 23 characters, so a 30-character class name is
        // cut to its first 23 characters.
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        return tag
    }

    // Messages with values are passed after a "tag - " prefix; plain messages carry the separator themselves.
    private inline fun logD(message: String, withValues: Boolean = false) {
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val builder = StringBuilder()
        val tag = callerTag()
        val handled = if (withValues) {
            LogUtils.appendAndLog(builder.append(tag).append(" - "), message, " ", logger, level)
        } else {
            LogUtils.appendAndLog(builder, tag, " - $message", logger, level)
        }
        if (!handled) {
            // Reads the application package name through reflection; if that fails, the name is
            // empty, so the debug check below fails.
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                // Only the tag is resolved on this path; nothing is written.
                callerTag()
            }
        }
    }
}
