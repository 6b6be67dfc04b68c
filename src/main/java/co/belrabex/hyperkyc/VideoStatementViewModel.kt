/*
 * Runs the video-statement step. It walks a chain of configured statements, and for each one it
 * records audio, tries to capture a selfie, and collects face detection, liveness, face match and
 * speech-to-text outcomes. startStatement runs one statement from start to end. evaluate then
 * checks the current statement's sync checks and closes the statement. Once statementId reaches
 * the END_OF_STATEMENTS marker, evaluate instead awaits the async checks of every statement. Check
 * outcomes are stored per statement id, as Deferred booleans added through addDeferred or as local
 * face detection flags, and every finding is written into the shared results map that
 * requestParams exposes.
 */
package co.belrabex.hyperkyc

import android.app.Application
import android.content.Context
import android.os.Build
import android.util.Base64
import androidx.annotation.VisibleForTesting
import co.belrabex.hyperkyc.data.models.VideoStatementConfig
import co.belrabex.hyperkyc.data.models.WorkflowModule
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.data.network.NetworkRepo
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hypersnapsdk.components.camera.HVFacePreview
import co.belrabex.hypersnapsdk.components.camera.model.FaceStateUIFlow
import com.google.gson.Gson
import java.io.File
import java.io.FileInputStream
import java.util.LinkedHashMap
import java.util.Objects
import java.util.Timer
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.logging.Logger
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * One instance serves one run of the step. The fields below are shared mutable state: the suspend
 * functions, the coroutines launched on MainScope, and the callers that pass in captures and API
 * results all read and write them.
 */
class VideoStatementViewModel(
    val videoStatementUIState: WorkflowUIState.VideoStatement,
    val mainVM: co.belrabex.hyperkyc.ui.HyperKycViewModel
) {

    /**
     * Names the check that made a statement fail, and is stored in checkType. FACE_DETECTION needs
     * no API call because its outcome is the in-frame flag that startStatement records.
     */
    enum class CheckType {
        LIVENESS, FACE_MATCH, SPEECH_TO_TEXT_MATCH, FACE_DETECTION
    }
    /**
     * Type of request a deferred check result belongs to.
     * LOG_VIDEO_STATEMENT is an API call with no matching check type.
     */
    enum class ApiCallType {
        LIVENESS, FACE_MATCH, SPEECH_TO_TEXT_MATCH, LOG_VIDEO_STATEMENT
    }

    var attempts = 0
    /**
     * Read by sendRequest: a logged video statement is reported with isPass "no" while this flag
     * is true.
     */
    var isRecording = false
    /**
     * Position of the current statement's entry in results["statements"]. endStatement2 increments
     * it whether the statement passed or failed.
     */
    var statementIndex = 0
    var timer: Timer? = null
    /**
     * True only during the recording window of startStatement, from the capture attempt until the
     * delay ends.
     */
    var isChecking = false
    var isCompleted = false
    /**
     * startStatement clears this flag before the delay. If it is still false afterwards,
     * handleSelfieNotCaptured runs.
     */
    var isSkipped = false
    /**
     * Set to the check that failed most recently, by verifySyncCheck or verifyAsyncChecks.
     */
    var checkType: CheckType? = null
    val config: VideoStatementConfig = videoStatementUIState.vsConfig
    /**
     * Key into config.statements. moveToNextStatement2 advances it, and verifyAsyncChecks points
     * it back at a failing statement. It also names the audio files and the image key.
     */
    var statementId = config.start

    // the first statement of the journey; null when the config has no statements or no match
    var statement: WorkflowModule.Properties.Statement? = config.statements?.get(statementId)
    /**
     * Base for every timestamp in the log. It is set once at construction, so a statement's start
     * and end times are measured from when this object was created, not from when the statement
     * began.
     */
    var startTime = System.currentTimeMillis()
    /**
     * Its value is sent as the groundTruth of the speech-to-text request and logged as
     * statementText, so it must hold the expected spoken text by the time startStatement ends.
     */
    var audioFormat = ""
    /**
     * Key layout: "statements" is a list indexed by statementIndex, and "images" maps
     * "<statementId>_IMAGE" to a data URI. callSpeechToTextMatchApi also writes top-level entries
     * keyed by statement id.
     */
    val results = linkedMapOf<String, Any>(
        Pair("videoRef", mainVM.journeyId),
        Pair("transactionId", mainVM.hyperKycConfig.transactionId.orEmpty()),
        Pair("statements", mutableListOf<Any>()),
        Pair("images", mutableMapOf<String, Any>())
    ) // structure the whole result map
    /**
     * True only when startStatement found a face in the preview at the start of the statement. It
     * becomes the statement's face detection result.
     */
    var isActive = true
    var isPassed = true

    /**
     * Face-in-frame outcome per statement id, filled by startStatement only when face detection is
     * enabled for that statement.
     */
    val faceDetectionResults = LinkedHashMap<String, Boolean>()
    /**
     * The liveness, face match and speech-to-text maps hold one pending outcome per statement id,
     * filled by addDeferred. verifySyncCheck awaits the entry of the current statement, and
     * verifyAsyncChecks awaits the entries of all statements. Adding again for the same id
     * replaces the earlier entry.
     */
    val livenessChecks: LinkedHashMap<String, Deferred<@JvmSuppressWildcards Boolean>> = LinkedHashMap()
    val faceMatchChecks: LinkedHashMap<String, Deferred<@JvmSuppressWildcards Boolean>> = LinkedHashMap()
    val speechToTextChecks: LinkedHashMap<String, Deferred<@JvmSuppressWildcards Boolean>> = LinkedHashMap()
    /**
     * Set by handleSelfieNotCaptured and carried into the VideoStatementData built from the log
     * call.
     */
    var statusMessage = ""
    private var isStatementMode: Boolean = false
    private lateinit var statementText: String

    /**
     * Runs one statement in a fixed order. It logs the id and start time, starts recording, tries
     * a capture, waits the statement's duration, records face detection, then stops the recorder
     * and converts the audio. The WAV is sent for speech-to-text only if conversion produced it.
     * Everything is keyed by the current statementId and statementIndex, so they must point at the
     * statement to run.
     */
    suspend fun startStatement(context: Context, facePreview: HVFacePreview) {
        val startLevel = Logger.LogLevel.DEBUG
        val startLogger = Logger.getInstance()
        val startTagBuilder = StringBuilder()
        // Log tag: caller's simple class name without anonymous-class suffix, at most 23 chars before API 26
        var startTag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
            ?: VideoStatementViewModel::class.java.canonicalName ?: "N/A"
        val startMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(startTag)
        if (startMatcher.find()) {
            startTag = startMatcher.replaceAll("")
        }
        // Before API 26, Android rejects log tags longer than 23 characters. That is why each tag
        // here is cut to 23 characters only on older devices.
        if (startTag.length > 23 && Build.VERSION.SDK_INT < 26) {
            startTag = startTag.substring(0, 23)
        }
        val startMessage = "startStatement() called with: context = $context, facePreview = $facePreview"
        startLogger.log(
            startLevel,
            startTagBuilder.append(startTag).append(" - ").append(startMessage).append(" ").toString()
        )
        // The app's package name is read through the hidden AppGlobals class by reflection. Any
        // failure gives "", which fails the prefix test, so the debug branch is skipped.
        if (!LogSettings.isLogcatDisabled()) {
            val packageName = runCatching {
                val application = Class.forName("android.app.AppGlobals")
                    .getMethod("getInitialApplication").invoke(null)
                (application as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && packageName.startsWith("co.belrabex")) {
                var innerTag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
                    ?: VideoStatementViewModel::class.java.canonicalName ?: "N/A"
                val innerMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(innerTag)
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
        // These two calls create the statement's log entry if it does not exist yet; addValueToLog
        // pads the list up to statementIndex.
        addValueToLog(statementIndex, "statementId", getStatementId())
        addValueToLog(
            statementIndex, "startTimestamp", formatSecondsToHHMMSS()
        )
        // Recording starts before the capture and the delay, so the audio covers the whole
        // statement window.
        startAudioRecording(context.filesDir)
        isChecking = true
        isActive = false
        isSkipped = false
        isCompleted = false
        // The statement counts as active only if a face is already detected at this moment. A face
        // that appears later in the window does not change isActive here.
        if (facePreview.uiStateFlow.value == FaceStateUIFlow.Detected) {
            isActive = true
            facePreview.clickPicture()
        }
        // The recording window, for example 5000 ms when the statement sets no duration.
        delay(getDelayMillis())
        if (!isSkipped) {
            handleSelfieNotCaptured()
        }
        isChecking = false

        // This local shadows the isPassed field. It is the face-in-frame outcome, not the overall
        // result of the statement.
        val isPassed = isActive
        val passLevel = Logger.LogLevel.DEBUG
        val passLogger = Logger.getInstance()
        val passTagBuilder = StringBuilder()
        var passTag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
            ?: VideoStatementViewModel::class.java.canonicalName ?: "N/A"
        val passMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(passTag)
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
            if (DebugFlags.isDebugEnabled() && packageName.startsWith("co.belrabex")) {
                var innerTag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
                    ?: VideoStatementViewModel::class.java.canonicalName ?: "N/A"
                val innerMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(innerTag)
                if (innerMatcher.find()) {
                    innerTag = innerMatcher.replaceAll("")
                }
                if (innerTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    innerTag.substring(0, 23)
                }
            }
        }
        // Logged as results.inFrame with "yes" or "no", and kept per statement id so that
        // verifySyncCheck or verifyAsyncChecks can read it later.
        if (isFaceDetectionEnabled()) {
            val results =
                mutableMapOf("inFrame" to isPassed.boolToYesNo())
            addValueToLog(
                statementIndex, "faceDetection", mutableMapOf("results" to results)
            )
            faceDetectionResults.put(statementId, isPassed)
        }

        val filesDir = context.filesDir
        val stopLevel = Logger.LogLevel.DEBUG
        val stopLogger = Logger.getInstance()
        val stopTagBuilder = StringBuilder()
        var stopTag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
            ?: VideoStatementViewModel::class.java.canonicalName ?: "N/A"
        val stopMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(stopTag)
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
            if (DebugFlags.isDebugEnabled() && packageName.startsWith("co.belrabex")) {
                var innerTag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
                    ?: VideoStatementViewModel::class.java.canonicalName ?: "N/A"
                val innerMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(innerTag)
                if (innerMatcher.find()) {
                    innerTag = innerMatcher.replaceAll("")
                }
                if (innerTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    innerTag.substring(0, 23)
                }
                Objects.toString(filesDir)
            }
        }
        // Same raw file name that startAudioRecording writes to. The WAV is deleted first so that
        // a file left by an earlier run of the same statement id cannot trigger the speech-to-text
        // call below.
        val rawFile = File(filesDir, statementId + "_raw.pcm")
        val encodedFile = File(filesDir, statementId + "-converted.wav")
        encodedFile.delete()
        // The recorder registered by startAudioRecording. If it is null, no WAV is produced and no
        // speech-to-text request is made.
        val partialAudioRecorder = SdkComponents.getInstance().partialAudioRecorder
        if (partialAudioRecorder != null) {
            // Any failure while stopping the recorder or converting to WAV is logged and swallowed
            // here, and any partly written WAV is removed.
            runCatching {
                val recordLevel = Logger.LogLevel.DEBUG
                val recordLogger = Logger.getInstance()
                val recordTagBuilder = StringBuilder()
                var recordTag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
                    ?: PartialAudioRecorder::class.java.canonicalName ?: "N/A"
                val recordMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(recordTag)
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
                    if (DebugFlags.isDebugEnabled() && packageName.startsWith("co.belrabex")) {
                        var innerTag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
                            ?: PartialAudioRecorder::class.java.canonicalName ?: "N/A"
                        val innerMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(innerTag)
                        if (innerMatcher.find()) {
                            innerTag = innerMatcher.replaceAll("")
                        }
                        if (innerTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                            innerTag.substring(0, 23)
                        }
                    }
                }
                partialAudioRecorder.stop()
                // Conversion happens only when the recorder holds a recorder instance; otherwise
                // the WAV is not created.
                partialAudioRecorder.recorder?.let { AudioRecorder.convertPcmToWav(rawFile, encodedFile) }
            }.onFailure { error ->
                encodedFile.delete()
                val errorLevel = Logger.LogLevel.ERROR
                val errorLogger = Logger.getInstance()
                val errorTagBuilder = StringBuilder()
                var errorTag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
                    ?: PartialAudioRecorder::class.java.canonicalName ?: "N/A"
                val errorMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(errorTag)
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
                if (DebugFlags.isDebugEnabled() && packageName.startsWith("co.belrabex")) {
                    var innerTag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
                        ?: PartialAudioRecorder::class.java.canonicalName ?: "N/A"
                    val innerMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(innerTag)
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
        // This runs only when this statement's WAV was written.
        if (encodedFile.exists()) {
            // callSpeechToTextMatchApi returns at once if speech-to-text matching is disabled for
            // the current statement.
            callSpeechToTextMatchApi(encodedFile.absolutePath, audioFormat)
        }
    }

    /**
     * Runs at the end of all statements. It walks every configured statement in the map's
     * iteration order and, within each statement, checks face detection, liveness, face match,
     * then speech-to-text, but only the checks marked not sync. The first failure stops the walk.
     * An empty or missing statement map returns true.
     */
    suspend fun verifyAsyncChecks(): Boolean {
        val level = Logger.LogLevel.DEBUG
        val appLogger = Logger.getInstance()
        val builder = StringBuilder()
        // Log tag: the caller's simple class name, cleaned up and capped at 23 chars before API 26.
        var tag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
            ?.className
            ?.substringAfterLast('.')
            ?: VideoStatementViewModel::class.java.canonicalName
            ?: "N/A"
        val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        if (!LogUtils.appendAndLog(builder, tag, " - verifyAsyncChecks() called ", appLogger, level)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                // Same tag for SDK-internal debug output; the value is not used further.
                var debugTag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
                    ?.className
                    ?.substringAfterLast('.')
                    ?: VideoStatementViewModel::class.java.canonicalName
                    ?: "N/A"
                val debugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag = debugTag.substring(0, 23)
                }
            }
        }

        // A missing outcome counts as a pass here, because only an explicit false or a completed
        // false result fails. verifySyncCheck treats a missing outcome as a failure instead.
        for ((id, statement) in config.statements.orEmpty()) {
            if (statement.checks?.faceDetection != null && statement.checks?.faceDetection?.isSync == false) {
                if (faceDetectionResults[id] == false) {
                    checkType = CheckType.FACE_DETECTION
                    // Points the view model back at the failing statement, so later calls such as
                    // isLivenessEnabled and getStatementId describe that statement.
                    statementId = id
                    this.statement = statement
                    return false
                }
            }

            if (statement.checks?.liveness != null && statement.checks?.liveness?.isSync == false) {
                if (livenessChecks[id] != null) {
                    // Suspends until the check finishes; a null result counts as a failure.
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

    /**
     * Elapsed whole seconds since startTime, formatted as zero-padded hours, minutes and seconds.
     * For example, 3725000 ms gives 3725 s, then 3725 / 3600 = 1 hour, 125 / 60 = 2 minutes and
     * 3725 % 60 = 5 seconds, so "01:02:05". Hours are not capped, so 100 hours prints as
     * "100:00:00".
     */
    fun formatSecondsToHHMMSS(): String {
        val level = Logger.LogLevel.DEBUG
        val appLogger = Logger.getInstance()
        val builder = StringBuilder()
        // Log tag: the caller's simple class name, cleaned up and capped at 23 chars before API 26.
        var tag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
            ?.className
            ?.substringAfterLast('.')
            ?: VideoStatementViewModel::class.java.canonicalName
            ?: "N/A"
        val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        if (!LogUtils.appendAndLog(builder, tag, " - formatSecondsToHHMMSS() called ", appLogger, level)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                // Same tag for SDK-internal debug output; the value is not used further.
                var debugTag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
                    ?.className
                    ?.substringAfterLast('.')
                    ?: VideoStatementViewModel::class.java.canonicalName
                    ?: "N/A"
                val debugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag = debugTag.substring(0, 23)
                }
            }
        }

        // Integer division drops partial seconds, so 1999 ms gives 1.
        val seconds = (System.currentTimeMillis() - startTime) / 1000

        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60
        val secs = seconds % 60

        val formatted = String.format("%02d:%02d:%02d", hours, minutes, secs)
        return formatted
    }

    /**
     * False when there is no current statement, for example after the end marker.
     */
    fun isLivenessEnabled(): Boolean {
        logDebug("isLivenessCheckEnabled() called")
        return statement?.checks?.liveness?.enable ?: false
    }

    fun isSpeechToTextMatchEnabled2(): Boolean {
        logDebug("isSpeechToTextMatchEnabled() called")
        return statement?.checks?.speechToTextMatching?.enable ?: false
    }

    /**
     * For example, if the current statement's next is "s2", both the id and the statement move to
     * "s2". A missing next gives the END_OF_STATEMENTS marker, whose lookup returns null unless
     * the config has a statement under that key.
     */
    fun moveToNextStatement2() {
        logDebug("moveToNextStatement() called")
        statementId = statement?.next ?: "END_OF_STATEMENTS"
        statement = config.statements?.get(statementId)
    }

    /**
     * endTimestamp is written only while a real statement is current, but the index always
     * advances. Both passed statements (through evaluate) and failed ones (through
     * verifySyncCheck) move to a new log entry.
     */
    fun endStatement2() {
        logDebug("endStatement() called")
        if (!isEndOfStatements()) {
            addValueToLog(statementIndex, "endTimestamp", formatSecondsToHHMMSS())
        }

        statementIndex += 1
    }

    /**
     * Reads result.details.liveFace.value and uses "no" when any level is missing. responseMap
     * must not be null, or the cast fails. The entry links to the image stored under the current
     * statement id, even though index may point at an earlier statement's entry.
     */
    fun addLivenessDataToLog2(responseMap: LinkedHashMap<String, Any>?, index: Int): Boolean {

        logDebug("addLivenessDataToLog() called with: responseMap = $responseMap, index = $index")

        val liveFace = (responseMap as Map<String, Map<String, Map<String, Map<String, String>>>>)["result"]
            ?.get("details")
            ?.get("liveFace")
            ?.get("value") ?: "no"

        val livenessResultMap = LinkedHashMap<String, Any>()
        val resultsMap = LinkedHashMap<String, Any>()
        resultsMap["live"] = liveFace
        livenessResultMap["results"] = resultsMap
        livenessResultMap["apiResponse"] = responseMap
        livenessResultMap["image"] = "${getStatementId()}_IMAGE"

        addValueToLog(index, "liveness", livenessResultMap)
        return asBoolean2(false, liveFace)
    }

    /**
     * Helper extension to convert a string URI to a Base64 encoded string.
     *
     * @receiver The file path of the audio recording.
     * @return The Base64 string of the audio.
     */
    fun String.toBase64(): String {
        logDebug("toBase64() called with: uri = $this")
        val audioFile = File(this)
        val inputStream = FileInputStream(audioFile)
        val audioBytes = ByteArray(audioFile.length().toInt())
        inputStream.read(audioBytes)
        inputStream.close()
        return Base64.encodeToString(audioBytes, Base64.NO_WRAP)
    }

    /**
     * Audio is read and encoded on the calling thread. Only the network call is moved to the IO
     * dispatcher, inside a coroutine that is not awaited. The outcome goes only into results, not
     * into speechToTextChecks, so it is not part of verifySyncCheck or verifyAsyncChecks.
     */
    fun callSpeechToTextMatchApi(audioUri: String, text: String) {
        logDebug("makeSpeechToTextMatchAPICall() called with: audioUri = $audioUri, text = $text")

        if (!isSpeechToTextMatchEnabled2()) return

        val base64Audio: String = audioUri.toBase64()

        val mediaType: MediaType = "application/json".toMediaType()

        // countryCode falls back to "" when no country is selected, and text becomes groundTruth.
        val requestPayload: Map<String, Any?> = mapOf(
            "audio" to base64Audio,
            "textLanguageCode" to mainVM.hyperKycConfig.resolveLanguage(),
            "countryCode" to (mainVM.selectedCountry?.id ?: ""),
            "groundTruth" to text,
            "performTextMatch" to "yes"
        )

        val requestPayloadJson: String = Gson().toJson(requestPayload)

        val requestBody: RequestBody =
            requestPayloadJson.toString().toRequestBody(mediaType)

        // Captured before the launch, so the reply is filed under the statement that made the
        // request even if statementId moves on meanwhile.
        val currentStatementId = statementId
        MainScope().launch {
            when (
                val response = withContext(Dispatchers.IO) {
                    AsyncRepository().invoke(
                        headers = buildHeaders(ApiCallType.SPEECH_TO_TEXT_MATCH),
                        path = "${config.url}/${SPEECH_TO_TEXT_MATCH_API}",
                        body = requestBody
                    )
                }
            ) {
                is ApiResult.Failure -> {
                    // A failed call stores a null score, replacing any earlier entry for this
                    // statement id.
                    results[currentStatementId] = mapOf(
                        CHECK_SPEECH_TO_TEXT_MATCH to null
                    )
                }

                is ApiResult.Success -> {
                    results[currentStatementId] = mapOf(
                        CHECK_SPEECH_TO_TEXT_MATCH to response.data.score
                    )
                }
            }
        }
    }

    /**
     * Module headers are added after the three id headers, so they can overwrite them. Without an
     * access token, appId and appKey must both be set, or the !! operators throw.
     */
    fun buildHeaders(requestType: ApiCallType): LinkedHashMap<String, String> {
        logDebug("getHeaders() called with: requestType = $requestType")

        val response: LinkedHashMap<String, String> = linkedMapOf()

        response["transactionId"] = mainVM.hyperKycConfig.transactionId.orEmpty()
        response["journeyId"] = mainVM.journeyId
        response["moduleId"] = mainVM.currentModuleId
        response.putAll(mainVM.getModuleHeaders(mainVM.currentModuleId))

        // Only the JSON-bodied requests get a Content-Type header.
        if (requestType == ApiCallType.SPEECH_TO_TEXT_MATCH || requestType == ApiCallType.LOG_VIDEO_STATEMENT) {
            response["Content-Type"] = "application/json"
        }

        if (mainVM.hyperKycConfig.accessToken.isNullOrBlank()) {
            response["appId"] = mainVM.hyperKycConfig.appId!!
            response["appKey"] = mainVM.hyperKycConfig.appKey!!
        } else {
            response["Authorization"] = mainVM.hyperKycConfig.accessToken!!
        }

        return response
    }

    /**
     * At the end marker, only the async checks count. Otherwise each sync check must pass in a
     * fixed order, and the first failure returns false. A pass closes the statement but does not
     * change statementId.
     */
    suspend fun evaluate(): Boolean {
        logDebug("evaluate() called")

        if (isEndOfStatements()) return verifyAsyncChecks()

        if (!verifySyncCheck(CheckType.FACE_DETECTION)) return false

        if (!verifySyncCheck(CheckType.LIVENESS)) return false

        if (!verifySyncCheck(CheckType.FACE_MATCH)) return false

        if (!verifySyncCheck(CheckType.SPEECH_TO_TEXT_MATCH)) return false

        endStatement2()

        isPassed = true
        return true
    }

    /**
     * Saves the log-video-statement reply. It parses responseRaw, removes details.images from the
     * copy kept as the response body, and passes the code, URL, isPass, statusMessage and the
     * details.statements array to the main view model. A null or empty body, or a body without a
     * details object, makes the JSON parsing throw.
     */
    private fun handleLogVideoStatementResult(response: Response, isPass: String, responseRaw: String?) {
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val logBuilder = StringBuilder()
        var tag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
            ?.className?.substringAfterLast('.')
            ?: javaClass.canonicalName ?: "N/A"
        val tagMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (tagMatcher.find()) {
            tag = tagMatcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        val message = "handleLogVideoStatementResult() called with: response = $response, isPass = $isPass, responseRaw = $responseRaw"
        if (!LogUtils.appendAndLog(logBuilder.append(tag).append(" - "), message, " ", logger, level)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                // The tag and message are evaluated here but not written anywhere.
                var androidTag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
                    ?.className?.substringAfterLast('.')
                    ?: javaClass.canonicalName ?: "N/A"
                val androidTagMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(androidTag)
                if (androidTagMatcher.find()) {
                    androidTag = androidTagMatcher.replaceAll("")
                }
                if (androidTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    androidTag = androidTag.substring(0, 23)
                }
                response.toString()
            }
        }

        val json = JSONObject(responseRaw ?: "")
        json.getJSONObject("details").remove("images")
        val data = HyperKycData.VideoStatementData(
            response.code,
            json.toString(),
            response.request.url.toString(),
            isPass,
            statusMessage,
            JSONArray(JsonPathResolver.resolve(responseRaw, "details.statements")).toString()
        )
        mainVM.updateVideoStatementData(videoStatementUIState, data)
    }

    // Awaits the result of a check that is configured as sync; a failed check ends the statement.
    private suspend fun verifySyncCheck(check: CheckType): Boolean {
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val logBuilder = StringBuilder()
        var tag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
            ?.className?.substringAfterLast('.')
            ?: javaClass.canonicalName ?: "N/A"
        val tagMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (tagMatcher.find()) {
            tag = tagMatcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        val message = "verifySyncCheck() called with: check = $check"
        if (!LogUtils.appendAndLog(logBuilder.append(tag).append(" - "), message, " ", logger, level)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                // The tag and message are evaluated here but not written anywhere.
                var androidTag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
                    ?.className?.substringAfterLast('.')
                    ?: javaClass.canonicalName ?: "N/A"
                val androidTagMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(androidTag)
                if (androidTagMatcher.find()) {
                    androidTag = androidTagMatcher.replaceAll("")
                }
                if (androidTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    androidTag = androidTag.substring(0, 23)
                }
                check.toString()
            }
        }

        // A check is enforced here only when it is both enabled and marked sync for the current
        // statement; any other check passes at once.
        val checkEnabled = when (check) {
            CheckType.LIVENESS -> isLivenessEnabled() && (statement?.checks?.liveness?.isSync == true)
            CheckType.FACE_MATCH -> isFaceMatchCheckEnabled() && (statement?.checks?.faceMatch?.isSync == true)
            CheckType.SPEECH_TO_TEXT_MATCH -> isSpeechToTextMatchEnabled2() && (statement?.checks?.speechToTextMatching?.isSync == true)
            CheckType.FACE_DETECTION -> isFaceDetectionEnabled() && (statement?.checks?.faceDetection?.isSync == true)

        }
        
        if (!checkEnabled) return true

        // A missing outcome counts as a failure here, unlike in verifyAsyncChecks.
        val awaitSuccess = when (check) {
            CheckType.LIVENESS -> livenessChecks.get(statementId)?.await() ?: false
            CheckType.FACE_MATCH -> faceMatchChecks.get(statementId)?.await() ?: false
            CheckType.SPEECH_TO_TEXT_MATCH -> speechToTextChecks.get(statementId)?.await() ?: false
            CheckType.FACE_DETECTION -> faceDetectionResults.get(statementId) ?: false
        }

        // Records which check failed and closes the statement, which advances statementIndex.
        if (!awaitSuccess) {
            checkType = check
            endStatement2()
        }
        return awaitSuccess
    }

    companion object {
        /** The file at [path] as Base64 text on one line. */
        fun encodeToBase64(path: String): String = Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP)

        /**
         * Maps true to "yes" and false to "no"; these are the strings used in the results log.
         */
        fun Boolean.boolToYesNo(): String {
            val level = Logger.LogLevel.DEBUG
            val logger = Logger.getInstance()
            val logBuilder = StringBuilder()
            var tag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
                ?.className?.substringAfterLast('.')
                ?: this.javaClass.canonicalName ?: "N/A"
            val tagMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
            if (tagMatcher.find()) {
                tag = tagMatcher.replaceAll("")
            }
            if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
                tag = tag.substring(0, 23)
            }
            if (!LogUtils.appendAndLog(logBuilder, tag, " - boolToYesNo() called ", logger, level)) {
                val packageName = runCatching {
                    (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                        .invoke(null) as Application).packageName
                }.getOrDefault("")
                if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                    // The tag is evaluated here but not written anywhere.
                    var androidTag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
                        ?.className?.substringAfterLast('.')
                        ?: this.javaClass.canonicalName ?: "N/A"
                    val androidTagMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(androidTag)
                    if (androidTagMatcher.find()) {
                        androidTag = androidTagMatcher.replaceAll("")
                    }
                    if (androidTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        androidTag = androidTag.substring(0, 23)
                    }
                }
            }
            return this.let { if (it) "yes" else "no" }
        }
    }

    /**
     * POSTs the body with buildHeaders, parses the JSON reply and sends it to the logger for its
     * type. It returns whether the flow may go on. A transport failure or a rejected non-log call
     * leaves the result at its starting value.
     */
    suspend fun sendRequest(
        url: String?,
        requestBody: RequestBody?,
        requestType: ApiCallType
    ): Boolean {
        logDebug("sendRequest() called with: url = $url, requestBody = $requestBody, requestType = $requestType")
        // Snapshots taken before suspending, so the reply is logged against the statement that
        // sent the request even if the statement advances during the call.
        val currentIndex = statementIndex
        val currentAudioFormat = audioFormat
        // A failed speech-to-text check may still let the flow continue if the statement allows it
        val allowIfCheckFailed = requestType == ApiCallType.SPEECH_TO_TEXT_MATCH &&
            statement?.checks?.speechToTextMatching?.allowIfCheckFailed == true
        var isNextStepAllowed = allowIfCheckFailed
        // Without a URL, nothing is sent. For example, speech-to-text with allowIfCheckFailed true
        // returns true, and any other type returns false.
        if (url.isNullOrEmpty()) {
            return isNextStepAllowed
        }
        val eventData = buildHeaders(requestType)
        NetworkRepo.customApiCall(
            url = url,
            methodType = "post",
            headers = eventData,
            body = requestBody
        ).onSuccess {
            if (it.isSuccessful) {
                logDebug("${requestType.name} API call successful")
                // The body can be read only once, so the text is kept for both parsing and
                // handleLogVideoStatementResult.
                val responseBody = it.body?.string() ?: ""
                val json = JsonPathResolver.resolve(JSONObject(responseBody))
                when (requestType) {
                    ApiCallType.LIVENESS -> {
                        isNextStepAllowed = addLivenessDataToLog2(json, currentIndex)
                    }

                    ApiCallType.FACE_MATCH -> {
                        isNextStepAllowed = checkFaceMatch(json, currentIndex)
                    }

                    // A failed match still lets the flow go on when the statement sets
                    // allowIfCheckFailed.
                    ApiCallType.SPEECH_TO_TEXT_MATCH -> {
                        isNextStepAllowed =
                            addSpeechToTextMatchDataToLog(
                                json,
                                currentIndex,
                                currentAudioFormat
                            ) || allowIfCheckFailed
                    }

                    ApiCallType.LOG_VIDEO_STATEMENT -> {
                        isNextStepAllowed = true
                        handleLogVideoStatementResult(it, if (isRecording) "no" else "yes", responseBody)
                    }
                }
            } else {
                loge("${requestType.name} API failed: ${it.message}")
                // For the log call, even a rejected response allows the next step and is saved
                // with isPass "no".
                if (requestType == ApiCallType.LOG_VIDEO_STATEMENT) {
                    isNextStepAllowed = true
                    handleLogVideoStatementResult(it, "no", it.body?.string())
                }
            }
        }.onFailure {
            loge("${requestType.name} API failed: ${it.message}", it)
        }
        return isNextStepAllowed
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun addImage(url: String?) {
        logDebug("addImage() called with: url = $url")
        val base64 = url?.let { it.toBase64() } ?: ""
        (results["images"] as MutableMap<String, String>)[statementId + "_IMAGE"] = "data:image/jpeg;base64,$base64"
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun addDeferred(
        deferred: Deferred<@JvmSuppressWildcards Boolean>,
        requestType: ApiCallType
    ) {
        logDebug("addDeferred() called with: deferred = $deferred, requestType = $requestType")
        when (requestType) {
            ApiCallType.LIVENESS -> {
                livenessChecks[statementId] = deferred
            }
            ApiCallType.FACE_MATCH -> {
                faceMatchChecks[statementId] = deferred
            }
            ApiCallType.SPEECH_TO_TEXT_MATCH -> {
                speechToTextChecks[statementId] = deferred
            }
            ApiCallType.LOG_VIDEO_STATEMENT -> {}
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun addSpeechToTextMatchDataToLog(
        responseMap: LinkedHashMap<String, Any?>,
        index: Int,
        text: String?
    ): Boolean {
        logDebug("addSpeechToTextMatchDataToLog() called with: responseMap = $responseMap, index = $index, text = $text")
        // Reads matchResult.match, and a missing or non-Boolean value counts as false. For
        // example, {"matchResult":{"match":true}} logs "yes" and returns true.
        val sttMatchResponse = ((responseMap["matchResult"] as? Map<*, *>)?.get("match") as? Boolean) ?: false
        val map = mutableMapOf<String, Any?>()
        val matchResults = mutableMapOf<String, Any?>()
        matchResults["match"] = sttMatchResponse.boolToYesNo()
        map["results"] = matchResults
        map["apiResponse"] = responseMap
        addValueToLog(index, "statementText", text)
        // toString turns a missing sttOutput into the text "null".
        addValueToLog(index, "speechToText", responseMap["sttOutput"].toString())
        addValueToLog(
            index, "speechToTextMatching", map
        )
        return sttMatchResponse
    }

    // Inlined so that the stack trace used for the tag is the caller's.
    private inline fun logDebug(message: String?) {
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val builder = StringBuilder()
        val prefix = builder.append(logTag()).append(" - ")
        // A null message is logged as the text "null ".
        if (!LogUtils.appendAndLog(prefix, message ?: "null ", " ", logger, level)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication").invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                logTag()
            }
        }
    }

    // Tag from the calling class name, cleaned up and shortened to 23 characters before API 26.
    private inline fun logTag(): String {
        var tag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
            ?.className?.substringAfterLast('.')
            ?: VideoStatementViewModel::class.java.canonicalName
            ?: "N/A"
        val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        return tag
    }

    /** Puts [value] under [key] in the log entry of statement [index] (results["statements"]). */
    fun addValueToLog(index: Int, key: String, value: Any?) {
        val statements = results["statements"] as MutableList<Any>
        // Pads the list with empty maps up to index. For example, index 2 on an empty list adds
        // three maps and writes the key into the third. An existing key is overwritten.
        while (statements.size <= index) statements.add(linkedMapOf<String, Any?>())
        (statements[index] as MutableMap<String, Any?>)[key] = value
    }

    /** The module's settings, the reference selfie sent for face match, and the request's params (the results). */
    val workflowModule: VideoStatementConfig get() = config
    val selfieImagePath: String get() = config.selfieImagePath.orEmpty()
    val isReferenceImageEnabled: Boolean get() = config.isReferenceImageEnabled
    val requestParams: LinkedHashMap<String, Any> get() = results

    /**
     * The var statementId already produces a JVM getter named getStatementId, so this function
     * needs another JVM name to avoid a signature clash.
     */
    @JvmName("statementIdNow")
    fun getStatementId(): String = statementId

    /**
     * Compared against the same marker string that moveToNextStatement2 uses when a statement has
     * no next.
     */
    fun isEndOfStatements(): Boolean = statementId == "END_OF_STATEMENTS"

    fun isFaceDetectionEnabled(): Boolean = statement?.checks?.faceDetection?.enable ?: false

    fun isFaceMatchCheckEnabled(): Boolean = statement?.checks?.faceMatch?.enable ?: false

    /** How long the statement is recorded: its duration, else 5 s. */
    fun getDelayMillis(): Long = statement?.duration ?: 5000L

    /** Records the microphone into <statementId>_raw.pcm until the statement stops it. */
    fun startAudioRecording(filesDir: File) {
        // Deletes any raw file left from an earlier run of this statement id, then registers the
        // recorder globally so that startStatement can stop it later. start runs on the IO
        // dispatcher, so this returns at once.
        val recorder = PartialAudioRecorder(File(filesDir, statementId + "_raw.pcm").apply { delete() })
        SdkComponents.getInstance().partialAudioRecorder = recorder
        MainScope().launch(Dispatchers.IO) { recorder.start() }
    }

    /** A statement without the face in frame gets a status message. */
    fun handleSelfieNotCaptured() {
        if (!isActive) statusMessage = "Face not detected"
    }

    /** A selfie has been taken (the face collector asks for one until then); the last one's path. */
    var isCaptured = false
    var restartsExhausted = false
    val shouldSaveImage = true
    var imageUri = ""

    /** A captured selfie goes to the liveness and face match checks. */
    suspend fun handleFaceCapture(capture: FaceStateUIFlow.FaceCapture) = VideoStatementUploadContinuation(this, capture).invoke(MainScope())

    /** Logs the face match reply of statement [index]; true when it says the faces match. */
    fun checkFaceMatch(responseMap: LinkedHashMap<String, Any?>?, index: Int): Boolean {
        val details = (responseMap?.get("result") as? Map<*, *>)?.get("details") as? Map<*, *>
        // Reads result.details.match.value. A missing or non-string value counts as "no".
        val match = (details?.get("match") as? Map<*, *>)?.get("value") as? String ?: "no"
        // The entry has the same shape as the liveness entry: results, the raw apiResponse, and
        // the image key of the current statement.
        addValueToLog(index, "faceMatch", linkedMapOf(
            "results" to linkedMapOf("match" to match), "apiResponse" to responseMap, "image" to "${getStatementId()}_IMAGE"
        ))
        return asBoolean2(false, match)
    }

    private fun loge(message: String, t: Throwable? = null) {
        // A throwable is appended as its toString after a space.
        Logger.getInstance().log(Logger.LogLevel.ERROR, logTag() + " - " + message + (t?.let { " " + it } ?: ""))
    }
}
