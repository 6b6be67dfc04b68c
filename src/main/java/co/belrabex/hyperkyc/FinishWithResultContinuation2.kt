package co.belrabex.hyperkyc

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Build
import co.belrabex.hyperkyc.data.models.result.HyperKycResult
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity
import app.logging.Logger

/**
 * Logs the call, hands the [HyperKycResult] back to the caller (through a cache file when one
 * could be written) and finishes the activity.
 */
internal fun HKWebCoreActivity.finishWithResult2(
    status: String,
    errorCode: Int?,
    errorMsg: String?,
    extras: Map<String, String>?
) {
    AnalyticsLogger.logUserSessionEndEvent(status)
    val transactionId = hyperKycConfig.transactionId

    logDebug("finish() called with: status = $status, errorCode = $errorCode, errorMsg = $errorMsg")

    val data = Intent()
    logDebug("getHyperKycResult() called with: status = $status, errorCode = $errorCode, errorMsg = $errorMsg")
    val hyperKycResult = HyperKycResult(status, transactionId, extras, errorCode, errorMsg)

    val json = webCoreVM.gson.toJson(hyperKycResult)
    // The result goes out as a cache file path when the write succeeds. On a null path the result
    // object itself is put in the Intent.
    val filePath = CacheFileWriter.writeFile(
        this,
        "hv/temp/results/",
        "hyperKycResult_cacheFilePath",
        json
    )

    if (filePath != null)
        data.putExtra("hyperKycResult_cacheFilePath", filePath)
    else
        data.putExtra("hyperKycResult", hyperKycResult)

    // Logs are saved only for statuses other than "error".
    if (status != "error") {
        Logger.getInstance().saveLogs(filesDir)
    }

    // RESULT_OK is set for every status. The caller reads the status inside the result.
    setResult(Activity.RESULT_OK, data)
    finish()
}

/**
 * Log tag taken from the calling class, cut to 23 characters below API 26.
 * Inlined so that no extra stack frame is added.
 */
@Suppress("NOTHING_TO_INLINE")
private inline fun logTag(): String {
    // The top stack frame gives the caller's simple class name. If it is missing, the activity's
    // canonical name is used, then "N/A".
    var tag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
        ?.className
        ?.substringAfterLast('.')
        ?: HKWebCoreActivity::class.java.canonicalName
        ?: "N/A"
    val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
    if (matcher.find()) {
        tag = matcher.replaceAll("")
    }
    // Android below API 26 limits log tags to 23 characters.
    if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
        tag = tag.substring(0, 23)
    }
    return tag
}

@Suppress("NOTHING_TO_INLINE")
private inline fun logDebug(message: String) {
    val level = Logger.LogLevel.DEBUG
    val logger = Logger.getInstance()
    val builder = StringBuilder().append(logTag()).append(" - ")
    if (!LogUtils.appendAndLog(builder, message, " ", logger, level)) {
        // Reflection failure leaves the package name empty, so the debug branch is skipped.
        val packageName = runCatching {
            (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                .invoke(null) as Application).packageName
        }.getOrDefault("")
        if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
            // The tag is computed again here; its value is not used.
            logTag()
        }
    }
}
