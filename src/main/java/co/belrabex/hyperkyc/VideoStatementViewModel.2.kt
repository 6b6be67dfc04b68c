package co.belrabex.hyperkyc

import android.app.Application
import android.content.Context
import android.os.Build
import co.belrabex.hyperkyc.data.models.VideoStatementConfig
import co.belrabex.hyperkyc.data.models.WorkflowModule
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hypersnapsdk.components.camera.HVFacePreview
import co.belrabex.hypersnapsdk.components.camera.model.FaceStateUIFlow
import java.io.File
import java.util.Objects
import java.util.Timer
import kotlinx.coroutines.delay
import logging.Logger

/**
 * Holds the mutable state of a single video statement: its timing, recording and checking flags,
 * and face-detection results across statements.
 */
class VideoStatementViewModel(
    val videoStatement: WorkflowUIState.VideoStatement,
    val dataSource: WorkflowViewModel,
    val config: VideoStatementConfig,
) {
    /**
     * FACE_DETECTION is a check with no matching API call.
     */
    enum class CheckType {
        LIVENESS, FACE_MATCH, SPEECH_TO_TEXT_MATCH, FACE_DETECTION
    }
    /**
     * LOG_VIDEO_STATEMENT is an API call with no matching check type.
     */
    enum class ApiCallType {
        LIVENESS, FACE_MATCH, SPEECH_TO_TEXT_MATCH, LOG_VIDEO_STATEMENT
    }

    var timer: Timer? = null
    var statementId = ""
    var attempts = 0
    var statementIndex = 0
    var statement: WorkflowModule.Properties.Statement? = null
    var startTime = 0L

    var audioFormat = ""
    var isRecording = false
    var isChecking = false
    var isActive = false
    var isSkipped = false
    var isCompleted = false

    /**
     * Insertion order is preserved, so results read back in the order the statements ran.
     */
    val faceDetectionResults: LinkedHashMap<String, Boolean> = LinkedHashMap<String, Boolean>()

    /**
     * Runs one statement in order: log its start, record audio, check for a face over a fixed
     * delay, record the result, stop and convert the audio, then send it for speech-to-text
     * matching.
     */
    suspend fun startStatement(context: Context, facePreview: HVFacePreview) {
        val startLevel = Logger.Level.DEBUG
        val startLogger = Logger.getInstance()
        val startTagBuilder = StringBuilder()
        // Log tag: caller's simple class name without anonymous-class suffix, at most 23 chars before API 26
        var startTag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
            ?: VideoStatementViewModel::class.java.canonicalName ?: "N/A"
        val startMatcher = LogTags.ANONYMOUS_CLASS_PATTERN.matcher(startTag)
        if (startMatcher.find()) {
            startTag = startMatcher.replaceAll("")
        }
        if (startTag.length > 23 && Build.VERSION.SDK_INT < 26) {
            startTag = startTag.substring(0, 23)
        }
        val startMessage = "startStatement() called with: context = $context, facePreview = $facePreview"
        startLogger.log(
            startLevel,
            startTagBuilder.append(startTag).append(" - ").append(startMessage).append(" ").toString()
        )
        if (!LogSettings.isLogcatDisabled()) {
            // If the reflective lookup fails, the package name falls back to an empty string. That
            // fails the prefix check below and skips the debug-only branch.
            val packageName = runCatching {
                val application = Class.forName("android.app.AppGlobals")
                    .getMethod("getInitialApplication").invoke(null)
                (application as Application).packageName
            }.getOrDefault("")
            if (LogSettings.isDebugBuild() && packageName.startsWith("co.belrabex")) {
                var innerTag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
                    ?: VideoStatementViewModel::class.java.canonicalName ?: "N/A"
                val innerMatcher = LogTags.ANONYMOUS_CLASS_PATTERN.matcher(innerTag)
                if (innerMatcher.find()) {
                    innerTag = innerMatcher.replaceAll("")
                }
                if (innerTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    innerTag.substring(0, 23)
                }
                Objects.toString(context)
                Objects.toString(facePreview)
            }
        }
        // Entries are grouped by statementIndex, so it must already point at the current statement
        // before anything is logged.
        addValueToLog(statementIndex, "statementId", getStatementId())
        addValueToLog(
            statementIndex, "startTimestamp", formatSecondsToHHMMSS()
        )
        // Recording starts before the face check and the wait, so the audio covers the whole
        // statement window that is later sent for matching.
        startAudioRecording(context.filesDir)
        // Stays true only for the detection wait and is cleared right after it.
        isChecking = true
        // Reset before each statement, so flags from an earlier statement never leak into this
        // one's result.
        isActive = false
        isSkipped = false
        isCompleted = false
        // A selfie is taken only if a face is already detected when the statement starts.
        // Otherwise isActive stays false and the statement counts as not passed.
        if (facePreview.uiStateFlow.value == FaceStateUIFlow.Detected) {
            isActive = true
            facePreview.clickPicture()
        }
        // The statement's wait happens here. Code elsewhere may set isSkipped while this coroutine
        // is suspended, and that is the only way to bypass handleSelfieNotCaptured.
        delay(getDelayMillis())
        if (!isSkipped) {
            handleSelfieNotCaptured()
        }
        isChecking = false

        // The result is the value of isActive after the wait. That is true when a face was
        // detected at the start, unless other code changed it during the delay.
        val isPassed = isActive
        val passLevel = Logger.Level.DEBUG
        val passLogger = Logger.getInstance()
        val passTagBuilder = StringBuilder()
        var passTag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
            ?: VideoStatementViewModel::class.java.canonicalName ?: "N/A"
        val passMatcher = LogTags.ANONYMOUS_CLASS_PATTERN.matcher(passTag)
        if (passMatcher.find()) {
            passTag = passMatcher.replaceAll("")
        }
        if (passTag.length > 23 && Build.VERSION.SDK_INT < 26) {
            passTag = passTag.substring(0, 23)
        }
        val passMessage = "setIsFaceDetectionPass() called with: isPassed = $isPassed"
        passLogger.log(
            passLevel,
            passTagBuilder.append(passTag).append(" - ").append(passMessage).append(" ").toString()
        )
        if (!LogSettings.isLogcatDisabled()) {
            val packageName = runCatching {
                val application = Class.forName("android.app.AppGlobals")
                    .getMethod("getInitialApplication").invoke(null)
                (application as Application).packageName
            }.getOrDefault("")
            if (LogSettings.isDebugBuild() && packageName.startsWith("co.belrabex")) {
                var innerTag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
                    ?: VideoStatementViewModel::class.java.canonicalName ?: "N/A"
                val innerMatcher = LogTags.ANONYMOUS_CLASS_PATTERN.matcher(innerTag)
                if (innerMatcher.find()) {
                    innerTag = innerMatcher.replaceAll("")
                }
                if (innerTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    innerTag.substring(0, 23)
                }
            }
        }
        // Results are recorded only when face detection is enabled. Each statement's outcome is
        // logged as a yes/no value under inFrame.
        if (isFaceDetectionEnabled()) {
            val results =
                mutableMapOf("inFrame" to boolToYesNo(isPassed))
            addValueToLog(
                statementIndex, "faceDetection", mutableMapOf("results" to results)
            )
            // Keyed by statementId, so a repeated id overwrites the earlier result while keeping
            // its original position in the map.
            faceDetectionResults.put(statementId, isPassed)
        }

        val filesDir = context.filesDir
        val stopLevel = Logger.Level.DEBUG
        val stopLogger = Logger.getInstance()
        val stopTagBuilder = StringBuilder()
        var stopTag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
            ?: VideoStatementViewModel::class.java.canonicalName ?: "N/A"
        val stopMatcher = LogTags.ANONYMOUS_CLASS_PATTERN.matcher(stopTag)
        if (stopMatcher.find()) {
            stopTag = stopMatcher.replaceAll("")
        }
        if (stopTag.length > 23 && Build.VERSION.SDK_INT < 26) {
            stopTag = stopTag.substring(0, 23)
        }
        val stopMessage = "stopAudioRecording() called with: filesDir = $filesDir"
        stopLogger.log(
            stopLevel,
            stopTagBuilder.append(stopTag).append(" - ").append(stopMessage).append(" ").toString()
        )
        if (!LogSettings.isLogcatDisabled()) {
            val packageName = runCatching {
                val application = Class.forName("android.app.AppGlobals")
                    .getMethod("getInitialApplication").invoke(null)
                (application as Application).packageName
            }.getOrDefault("")
            if (LogSettings.isDebugBuild() && packageName.startsWith("co.belrabex")) {
                var innerTag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
                    ?: VideoStatementViewModel::class.java.canonicalName ?: "N/A"
                val innerMatcher = LogTags.ANONYMOUS_CLASS_PATTERN.matcher(innerTag)
                if (innerMatcher.find()) {
                    innerTag = innerMatcher.replaceAll("")
                }
                if (innerTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    innerTag.substring(0, 23)
                }
                Objects.toString(filesDir)
            }
        }
        // Both file names are derived from statementId. For example, "s1" gives "s1_raw.pcm" as
        // the converter's input and "s1-converted.wav" as its output.
        val rawFile = File(filesDir, statementId + "_raw.pcm")
        val encodedFile = File(filesDir, statementId + "-converted.wav")
        val partialAudioRecorder = SdkComponents.getInstance().partialAudioRecorder
        if (partialAudioRecorder != null) {
            // Any failure while stopping the recorder or converting to WAV is logged and swallowed
            // here, so the speech-to-text call below still runs even when the WAV was not written.
            runCatching {
                val recordLevel = Logger.Level.DEBUG
                val recordLogger = Logger.getInstance()
                val recordTagBuilder = StringBuilder()
                var recordTag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
                    ?: PartialAudioRecorder::class.java.canonicalName ?: "N/A"
                val recordMatcher = LogTags.ANONYMOUS_CLASS_PATTERN.matcher(recordTag)
                if (recordMatcher.find()) {
                    recordTag = recordMatcher.replaceAll("")
                }
                if (recordTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    recordTag = recordTag.substring(0, 23)
                }
                recordLogger.log(
                    recordLevel,
                    recordTagBuilder.append(recordTag).append(" - stopPartialAudioRecord() called ").toString()
                )
                if (!LogSettings.isLogcatDisabled()) {
                    val packageName = runCatching {
                        val application = Class.forName("android.app.AppGlobals")
                            .getMethod("getInitialApplication").invoke(null)
                        (application as Application).packageName
                    }.getOrDefault("")
                    if (LogSettings.isDebugBuild() && packageName.startsWith("co.belrabex")) {
                        var innerTag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
                            ?: PartialAudioRecorder::class.java.canonicalName ?: "N/A"
                        val innerMatcher = LogTags.ANONYMOUS_CLASS_PATTERN.matcher(innerTag)
                        if (innerMatcher.find()) {
                            innerTag = innerMatcher.replaceAll("")
                        }
                        if (innerTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                            innerTag.substring(0, 23)
                        }
                    }
                }
                partialAudioRecorder.recorder?.stop()
                // Conversion only happens when a recorder instance exists. If there is none, no
                // WAV is produced by this step.
                partialAudioRecorder.recorder?.let { AudioRecorder.convertPcmToWav(rawFile, encodedFile) }
            }.onFailure { error ->
                val errorLevel = Logger.Level.ERROR
                val errorLogger = Logger.getInstance()
                val errorTagBuilder = StringBuilder()
                var errorTag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
                    ?: PartialAudioRecorder::class.java.canonicalName ?: "N/A"
                val errorMatcher = LogTags.ANONYMOUS_CLASS_PATTERN.matcher(errorTag)
                if (errorMatcher.find()) {
                    errorTag = errorMatcher.replaceAll("")
                }
                if (errorTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    errorTag = errorTag.substring(0, 23)
                }
                val errorMessage = "stopPartialAudioRecord() ${error.message}"
                errorLogger.log(
                    errorLevel,
                    errorTagBuilder.append(errorTag).append(" - ").append(errorMessage).append(" ").toString()
                )
                val packageName = runCatching {
                    val application = Class.forName("android.app.AppGlobals")
                        .getMethod("getInitialApplication").invoke(null)
                    (application as Application).packageName
                }.getOrDefault("")
                if (LogSettings.isDebugBuild() && packageName.startsWith("co.belrabex")) {
                    var innerTag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
                        ?: PartialAudioRecorder::class.java.canonicalName ?: "N/A"
                    val innerMatcher = LogTags.ANONYMOUS_CLASS_PATTERN.matcher(innerTag)
                    if (innerMatcher.find()) {
                        innerTag = innerMatcher.replaceAll("")
                    }
                    if (innerTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        innerTag.substring(0, 23)
                    }
                    error.message
                }
            }
        }
        // This runs even when no partial recorder exists or conversion failed, so the path passed
        // may point to a missing or earlier WAV file.
        callSpeechToTextMatchApi(encodedFile.absolutePath, audioFormat)
    }


}
