/*
 * Finishes a recorded video statement: when face detection is enabled it logs and tracks whether a
 * face was in frame, optionally uploads the statement and waits for the upload, then runs the
 * completion and processing callbacks and stores an incremented attempts count. The helpers derive
 * a log tag from the calling stack frame and read the app package name reflectively.
 */
package co.belrabex.hyperkyc

import android.app.Application
import android.os.Build
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import logging.SdkLogger

private suspend fun startProcessing(
    viewModel: VideoStatementV2VM,
    scope: CoroutineScope,
    skipUpload: Boolean,
    processStatement: (
        String,
        Int,
        String?,
    ) -> Unit,
    imagePath: String,
    videoPath: String,
    statement: String,
    onComplete: () -> Unit,
) {
    // Face-detection tracking runs only when the statement's checks enable it; isEnabled is
    // applied to the nullable chain, so a missing level reaches it as null.
    if (viewModel.properties.statement
            ?.checks
            ?.faceDetection
            ?.enable
            .isEnabled()
    ) {
        val logLevel = SdkLogger.Level.DEBUG
        val logger = SdkLogger.getInstance()
        // When LogWriter.write returns false, the debug fallback runs instead.
        if (!LogWriter.write(StringBuilder(), logTag(), " - addFaceDetectionDataToLog() called ", logger, logLevel)) {
            runDebugLogFallback()
        }
        if (viewModel.properties.statement
                ?.checks
                ?.faceDetection
                ?.enable
                .isEnabled()
        ) {
            viewModel.trackEvent(
                event = "faceDetection",
                properties =
                    mutableMapOf(
                        "results" to
                            mutableMapOf(
                                "inFrame" to
                                    (!viewModel.faceNotDetected).toYesNo(),
                            ),
                    ),
            )
        }
    }
    if (skipUpload.not()) {
        // The upload is awaited, so the completion and processing steps below start only after
        // uploadStatement has run on the main runner.
        scope.async {
            CoroutineRunner.runOnMain {
                viewModel.uploadStatement(processStatement = processStatement)
            }
        }.await()
    }
    // onComplete is handed to the background runner before processStatement is handed to the main
    // runner.
    CoroutineRunner.runOnBackground {
        onComplete()
    }
    CoroutineRunner.runOnMain {
        viewModel.processStatement(processStatement)
    }
    // Example: a stored count of 2 becomes 3, which is logged, saved to preferences and copied as
    // the string "3" into statementData.
    val updatedAttemptsCount = viewModel.attemptsCount + 1
    val logLevel = SdkLogger.Level.DEBUG
    val logger = SdkLogger.getInstance()
    val message = "setAttemptsCount() called with: attemptsCount = $updatedAttemptsCount"
    if (!LogWriter.write(StringBuilder().append(logTag()).append(" - "), message, " ", logger, logLevel)) {
        runDebugLogFallback()
    }
    // Both preference calls are skipped when prefsEditor is null.
    viewModel.prefsEditor?.putInt(viewModel.attemptsCountKey, updatedAttemptsCount)
    viewModel.prefsEditor?.commit()
    viewModel.statementData.apply {
        this.imagePath = imagePath
        this.videoPath = videoPath
        this.statement = statement
        this.attemptsCount = updatedAttemptsCount.toString()
    }
    viewModel.mainViewModel.updateStatementProgressStatus(viewModel.moduleId, viewModel.statementData)
}

// Builds the log tag from the calling class, dropping anonymous class suffixes and
// keeping it within the 23 character limit of older Android versions.
private fun logTag(): String {
    // The caller frame comes from StackTraceHelper; if it is missing, the view model's canonical
    // name or "N/A" is used.
    val element = StackTraceHelper.callerFrame("Throwable().stackTrace") as StackTraceElement?
    var tag = element?.className?.substringAfterLast('.')
        ?: VideoStatementV2VM::class.java.canonicalName
        ?: "N/A"
    val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
    if (matcher.find()) {
        tag = matcher.replaceAll("")
    }
    // Example: a 30 character tag on API 25 is cut to its first 23 characters; on API 26 or later
    // it stays whole.
    if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
        tag = tag.substring(0, 23)
    }
    return tag
}

// Debug-only path for the SDK's own package; the tag is computed but not used.
private fun runDebugLogFallback() {
    val packageName = currentPackageName()
    if (DebugMode.isEnabled() && packageName.contains("co.belrabex")) {
        logTag()
    }
}

/**
 * Reads the current application's package name reflectively through AppGlobals, returning an empty
 * string if any step throws.
 */
private fun currentPackageName(): String {
    val result = runCatching {
        val application = Class.forName("android.app.AppGlobals")
            .getMethod("getInitialApplication")
            .invoke(null)
        (application as Application).packageName
    }
    return result.getOrElse { "" }
}
