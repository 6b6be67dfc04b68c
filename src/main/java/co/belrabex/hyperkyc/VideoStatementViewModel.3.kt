package co.belrabex.hyperkyc

import android.app.Application
import android.os.Build
import co.belrabex.hyperkyc.data.models.VideoStatementConfig
import co.belrabex.hyperkyc.data.models.WorkflowModule
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import java.util.Timer
import kotlinx.coroutines.Deferred
import logging.AppLogger

class VideoStatementViewModel {
    lateinit var videoStatement: WorkflowUIState.VideoStatement
    lateinit var dataSource: FormViewModel
    lateinit var config: VideoStatementConfig

    lateinit var statementId: String
    var statement: WorkflowModule.Properties.Statement? = null
    var attempts = 0

    var startTime: Long = 0

    lateinit var audioFormat: String
    var isRecording = false

    /**
     * All four maps are looked up by the statement ids from config.statements.
     */
    val faceDetectionResults = LinkedHashMap<String, Boolean>()
    val livenessChecks = LinkedHashMap<String, Deferred<Boolean>>()
    val faceMatchChecks = LinkedHashMap<String, Deferred<Boolean>>()
    val speechToTextChecks = LinkedHashMap<String, Deferred<Boolean>>()

    var isChecking = false

    var timer: Timer? = null

    var isCompleted = false

    enum class CheckType {
        LIVENESS,
        FACE_MATCH,
        SPEECH_TO_TEXT_MATCH,
        FACE_DETECTION,
    }

    enum class RequestType {
        LIVENESS,
        FACE_MATCH,
        SPEECH_TO_TEXT_MATCH,
        LOG_VIDEO_STATEMENT,
    }

    var checkType: CheckType? = null

    /**
     * Returns true when every asynchronous check of every statement passed or was never recorded.
     * Within one statement the order is face detection, liveness, face match, then speech to text.
     */
    suspend fun verifyAsyncChecks(): Boolean {
        val level = AppLogger.Level.DEBUG
        val appLogger = AppLogger.getInstance()
        val builder = StringBuilder()
        // Log tag: the caller's simple class name, cleaned up and capped at 23 chars before API 26.
        var tag = (StackTraces.caller("Throwable().stackTrace") as StackTraceElement?)
            ?.className
            ?.substringAfterLast('.')
            ?: VideoStatementViewModel::class.java.canonicalName
            ?: "N/A"
        val matcher = LogTags.STRIP_PATTERN.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        if (!LogWriter.write(builder, tag, " - verifyAsyncChecks() called ", appLogger, level)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugMode.isEnabled() && packageName.contains("co.belrabex")) {
                // Same tag for SDK-internal debug output; the value is not used further.
                var debugTag = (StackTraces.caller("Throwable().stackTrace") as StackTraceElement?)
                    ?.className
                    ?.substringAfterLast('.')
                    ?: VideoStatementViewModel::class.java.canonicalName
                    ?: "N/A"
                val debugMatcher = LogTags.STRIP_PATTERN.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag = debugTag.substring(0, 23)
                }
            }
        }

        // Statements are checked in config order and the first failure wins. It sets checkType,
        // statementId and statement, and the scan stops, so later checks are never awaited.
        for ((id, statement) in config.statements.orEmpty()) {
            // Only checks with isSync == false are looked at here; a null isSync is skipped. Face
            // detection fails only on a stored false, so a statement with no recorded result
            // passes.
            if (statement.checks?.faceDetection != null && statement.checks?.faceDetection?.isSync == false) {
                if (faceDetectionResults[id] == false) {
                    checkType = CheckType.FACE_DETECTION
                    statementId = id
                    this.statement = statement
                    return false
                }
            }

            if (statement.checks?.liveness != null && statement.checks?.liveness?.isSync == false) {
                // A check with no entry was never started and counts as passed. An entry is
                // awaited, which suspends until its result arrives.
                if (livenessChecks[id] != null) {
                    // A null here means the entry vanished after the lookup, and it counts as a
                    // failure.
                    val result = livenessChecks[id]?.await() ?: false
                    if (!result) {
                        checkType = CheckType.LIVENESS
                        statementId = id
                        this.statement = statement
                        return false
                    }
                }
            }

            if (statement.checks?.faceMatch != null && statement.checks?.faceMatch?.isSync == false) {
                if (faceMatchChecks[id] != null) {
                    val result = faceMatchChecks[id]?.await() ?: false
                    if (!result) {
                        checkType = CheckType.FACE_MATCH
                        statementId = id
                        this.statement = statement
                        return false
                    }
                }
            }

            if (statement.checks?.speechToTextMatching != null && statement.checks?.speechToTextMatching?.isSync == false) {
                if (speechToTextChecks[id] != null) {
                    val result = speechToTextChecks[id]?.await() ?: false
                    if (!result) {
                        checkType = CheckType.SPEECH_TO_TEXT_MATCH
                        statementId = id
                        this.statement = statement
                        return false
                    }
                }
            }
        }

        return true
    }

    fun formatSecondsToHHMMSS(): String {
        val level = AppLogger.Level.DEBUG
        val appLogger = AppLogger.getInstance()
        val builder = StringBuilder()
        // Log tag: the caller's simple class name, cleaned up and capped at 23 chars before API 26.
        var tag = (StackTraces.caller("Throwable().stackTrace") as StackTraceElement?)
            ?.className
            ?.substringAfterLast('.')
            ?: VideoStatementViewModel::class.java.canonicalName
            ?: "N/A"
        val matcher = LogTags.STRIP_PATTERN.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        if (!LogWriter.write(builder, tag, " - formatSecondsToHHMMSS() called ", appLogger, level)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugMode.isEnabled() && packageName.contains("co.belrabex")) {
                // Same tag for SDK-internal debug output; the value is not used further.
                var debugTag = (StackTraces.caller("Throwable().stackTrace") as StackTraceElement?)
                    ?.className
                    ?.substringAfterLast('.')
                    ?: VideoStatementViewModel::class.java.canonicalName
                    ?: "N/A"
                val debugMatcher = LogTags.STRIP_PATTERN.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag = debugTag.substring(0, 23)
                }
            }
        }

        // Whole elapsed seconds since startTime, truncated. If startTime is still 0, this counts
        // from the epoch.
        val seconds = (System.currentTimeMillis() - startTime) / 1000

        // Example: 3725 s gives 1 h, 2 min and 5 s, shown as 01:02:05. Hours do not wrap at 24 and
        // take more than two digits past 99.
        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60
        val secs = seconds % 60

        val formatted = String.format("%02d:%02d:%02d", hours, minutes, secs)
        return formatted
    }
}
