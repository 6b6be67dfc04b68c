/*
 * Handles a failed video statement check and supplies debug logging helpers.
 * evaluateResultsContinuation reports the failed check at error severity and waits five seconds.
 * It then either flags restarts as exhausted and hands off to the exhaustion handler on the UI
 * scope, or counts an attempt and shows the statement to restart from. logCall logs a debug
 * message tagged with the calling class name from callerTag, and runs logPackageCheck when
 * appending and logging returns false. logPackageCheck reads the app package name by reflection
 * and recomputes the tag only when debug is enabled and the package matches.
 */
package co.belrabex.hyperkyc

import android.app.Application
import android.os.Build
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.logging.Logger

internal suspend fun VideoStatementFragment.evaluateResultsContinuation() {
    val vm = this.videoStatementVM
    vm.logCall(" - getFailedCheck() called ")
    this.reportFailure(VideoStatementFragment.Severity.ERROR, vm.checkType)
    delay(5000L)

    val retryVm = this.videoStatementVM
    retryVm.logCall(" - handleRetry() called ")
    // Equality is used, so with attempts starting at 0 and allowedRestarts 2, attempts 0 and 1
    // each restart and reaching 2 marks restarts exhausted.
    if (retryVm.attempts == retryVm.config.allowedRestarts) {
        retryVm.restartsExhausted = true
        // The exhaustion handler runs in a new UI-scope coroutine, so this function returns
        // without waiting for it.
        this.uiScope().launch { onRestartsExhausted() }
    } else {
        retryVm.attempts++
        // Restart from the statement named by the current statement's checks, else repeat it
        retryVm.statementId = retryVm.config.statements
            ?.get(retryVm.statementId)?.checks?.restartFrom
            ?: retryVm.statementId
        // Reloads the statement for the chosen id; it is null when the statements map or that id
        // is missing.
        retryVm.statement = retryVm.config.statements?.get(retryVm.statementId)
        this.showCurrentStatement()
    }
}

internal inline fun <reified T : Any> T.logCall(message: String) {
    val level = Logger.LogLevel.DEBUG
    val logger = Logger.getInstance()
    val builder = StringBuilder()
    val tag = callerTag()
    if (!LogUtils.appendAndLog(builder, tag, message, logger, level)) {
        logPackageCheck()
    }
}

internal inline fun <reified T : Any> T.callerTag(): String {
    val raw = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
        ?.className?.substringAfterLast('.')
        ?: T::class.java.canonicalName
        ?: "N/A"
    val stripped = raw.replace(AnonymousSuffixPattern.anonymousSuffix.toRegex(), "")
    // Names longer than 23 characters are cut below API 26, the log tag length limit on older
    // Android; a 30-character name keeps its first 23.
    return if (stripped.length > 23 && Build.VERSION.SDK_INT < 26) {
        stripped.substring(0, 23)
    } else {
        stripped
    }
}

internal inline fun <reified T : Any> T.logPackageCheck() {
    val pkg = runCatching {
        val appGlobals = Class.forName("android.app.AppGlobals")
        val method = appGlobals.getMethod("getInitialApplication")
        (method.invoke(null) as Application).packageName
    }.getOrDefault("")
    if (DebugFlags.isDebugEnabled() && pkg.contains("co.belrabex")) {
        callerTag()
    }
}
