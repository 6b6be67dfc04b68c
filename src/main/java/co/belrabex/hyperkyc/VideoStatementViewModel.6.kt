package co.belrabex.hyperkyc

import Jg.V_2
import android.app.Application
import android.os.Build
import co.belrabex.hyperkyc.data.models.VideoStatementConfig
import co.belrabex.hyperkyc.data.models.WorkflowModule
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import java.util.Timer
import kh.F_2
import logging.Logger
import org.json.JSONArray
import org.json.JSONObject

// Holds the state of a video statement, stores the logged video statement result and awaits
// the sync checks of a statement.
internal class VideoStatementViewModel(
    private val videoStatement: WorkflowUIState.VideoStatement,
    private val dataSource: WorkflowViewModel,
    private val videoStatementConfig: VideoStatementConfig,
) {

    private var isStatementMode: Boolean = false

    private var statement: WorkflowModule.Properties.Statement? = null
    var isCompleted: Boolean = false

    private var isRecording = false


    enum class CheckType { LIVENESS, FACE_MATCH, SPEECH_TO_TEXT_MATCH, FACE_DETECTION }


    private lateinit var statementId: String

    private var attempts = 0
    private var statementIndex = 0
    private var checkType: CheckType? = null


    private var cdt: Timer? = null

    private var startTimeMillis = 0L
    private lateinit var currentText: String
    private lateinit var statusMessage: String


    enum class ApiCallType { LIVENESS, FACE_MATCH, SPEECH_TO_TEXT_MATCH, LOG_VIDEO_STATEMENT }


    /**
     * Results and per-check entries are keyed by statement id. Linked maps keep them in insertion
     * order.
     */
    private val statementResults = linkedMapOf<String, Any>()
    private val faceDetectionResults = linkedMapOf<String, Boolean>()
    private val livenessChecks = linkedMapOf<String, V_2<Boolean>>()
    private val faceMatchChecks = linkedMapOf<String, V_2<Boolean>>()
    private val speechToTextChecks = linkedMapOf<String, V_2<Boolean>>()




    private fun handleLogVideoStatementResult(response: F_2, isPass: String, responseRaw: String?) {
        val level = Logger.Level.DEBUG
        val logger = Logger.getInstance()
        val logBuilder = StringBuilder()
        var tag = (StackTraces.callerElement("Throwable().stackTrace") as StackTraceElement?)
            ?.className?.substringAfterLast('.')
            ?: javaClass.canonicalName ?: "N/A"
        // Anything matching the anonymous-class pattern is removed from the tag before the length
        // limit is applied.
        val tagMatcher = LogTagPatterns.anonymousClass.matcher(tag)
        if (tagMatcher.find()) {
            tag = tagMatcher.replaceAll("")
        }
        // Android log tags longer than 23 characters are rejected before API 26, so the tag is cut
        // to 23 characters there. A 30-character class name keeps its first 23.
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        val message = "handleLogVideoStatementResult() called with: response = $response, isPass = $isPass, responseRaw = $responseRaw"
        // The fallback branch runs only when appendAndLog returns false.
        if (!LogDispatcher.appendAndLog(logBuilder.append(tag).append(" - "), message, " ", logger, level)) {
            // If the reflective lookup fails, the package name is empty, the contains check below
            // is false, and the fallback branch is skipped.
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (LogSettings.isEnabled() && packageName.contains("co.belrabex")) {
                // The tag and message are evaluated here but not written anywhere.
                var androidTag = (StackTraces.callerElement("Throwable().stackTrace") as StackTraceElement?)
                    ?.className?.substringAfterLast('.')
                    ?: javaClass.canonicalName ?: "N/A"
                val androidTagMatcher = LogTagPatterns.anonymousClass.matcher(androidTag)
                if (androidTagMatcher.find()) {
                    androidTag = androidTagMatcher.replaceAll("")
                }
                if (androidTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    androidTag = androidTag.substring(0, 23)
                }
                response.toString()
            }
        }

        // A null raw response becomes an empty string, which JSONObject rejects with a
        // JSONException. A body without a "details" object throws on the next line.
        val json = JSONObject(responseRaw ?: "")
        // The images are dropped from this parsed copy only, so the stored response text carries
        // no images. The statements array is still read from the untouched raw string.
        json.getJSONObject("details").remove("images")
        // statusMessage is lateinit and must be assigned before a result is logged, or this throws
        // UninitializedPropertyAccessException.
        val data = HyperKycData.VideoStatementData(
            response.i(),
            json.toString(),
            response.v().k(),
            isPass,
            statusMessage,
            JSONArray(JsonPathResolver.resolve(responseRaw, "details.statements")).toString()
        )
        dataSource.updateVideoStatementData(videoStatement, data)
    }

    // Awaits the result of a check that is configured as sync; a failed check ends the statement.
    private suspend fun verifySyncCheck(check: CheckType): Boolean {
        val level = Logger.Level.DEBUG
        val logger = Logger.getInstance()
        val logBuilder = StringBuilder()
        var tag = (StackTraces.callerElement("Throwable().stackTrace") as StackTraceElement?)
            ?.className?.substringAfterLast('.')
            ?: javaClass.canonicalName ?: "N/A"
        val tagMatcher = LogTagPatterns.anonymousClass.matcher(tag)
        if (tagMatcher.find()) {
            tag = tagMatcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        val message = "verifySyncCheck() called with: check = $check"
        if (!LogDispatcher.appendAndLog(logBuilder.append(tag).append(" - "), message, " ", logger, level)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (LogSettings.isEnabled() && packageName.contains("co.belrabex")) {
                // The tag and message are evaluated here but not written anywhere.
                var androidTag = (StackTraces.callerElement("Throwable().stackTrace") as StackTraceElement?)
                    ?.className?.substringAfterLast('.')
                    ?: javaClass.canonicalName ?: "N/A"
                val androidTagMatcher = LogTagPatterns.anonymousClass.matcher(androidTag)
                if (androidTagMatcher.find()) {
                    androidTag = androidTagMatcher.replaceAll("")
                }
                if (androidTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    androidTag = androidTag.substring(0, 23)
                }
                check.toString()
            }
        }

        // A check is awaited only when it is enabled and its statement config marks it as sync. A
        // null statement or null checks counts as not sync.
        val checkEnabled = when (check) {
            CheckType.LIVENESS -> isLivenessEnabled() && (statement?.checks?.liveness?.isSync == true)
            CheckType.FACE_MATCH -> isFaceMatchCheckEnabled2() && (statement?.checks?.faceMatch?.isSync == true)
            CheckType.SPEECH_TO_TEXT_MATCH -> isSpeechToTextMatchEnabled2() && (statement?.checks?.speechToTextMatching?.isSync == true)
            CheckType.FACE_DETECTION -> isFaceDetectionEnabled2() && (statement?.checks?.faceDetection?.isSync == true)

        }
        
        // Checks that are disabled or async never block the statement and always report success
        // here.
        if (!checkEnabled) return true

        // A check with no entry for the current statementId counts as a failure. statementId must
        // already be assigned, since reading a lateinit before assignment throws.
        val awaitSuccess = when (check) {
            CheckType.LIVENESS -> livenessChecks.get(statementId)?.s() ?: false
            CheckType.FACE_MATCH -> faceMatchChecks.get(statementId)?.s() ?: false
            CheckType.SPEECH_TO_TEXT_MATCH -> speechToTextChecks.get(statementId)?.s() ?: false
            CheckType.FACE_DETECTION -> faceDetectionResults.get(statementId) ?: false
        }

        // The failing check is stored in checkType before the statement is ended.
        if (!awaitSuccess) {
            checkType = check
            endStatement2()
        }
        return awaitSuccess
    }






    private companion object {


        /**
         * Maps true to "yes" and false to "no", after the same debug logging as the other methods.
         */
        fun Boolean.asString(): String {
            val level = Logger.Level.DEBUG
            val logger = Logger.getInstance()
            val logBuilder = StringBuilder()
            var tag = (StackTraces.callerElement("Throwable().stackTrace") as StackTraceElement?)
                ?.className?.substringAfterLast('.')
                ?: this.javaClass.canonicalName ?: "N/A"
            val tagMatcher = LogTagPatterns.anonymousClass.matcher(tag)
            if (tagMatcher.find()) {
                tag = tagMatcher.replaceAll("")
            }
            if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
                tag = tag.substring(0, 23)
            }
            if (!LogDispatcher.appendAndLog(logBuilder, tag, " - asString() called ", logger, level)) {
                val packageName = runCatching {
                    (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                        .invoke(null) as Application).packageName
                }.getOrDefault("")
                if (LogSettings.isEnabled() && packageName.contains("co.belrabex")) {
                    // The tag is evaluated here but not written anywhere.
                    var androidTag = (StackTraces.callerElement("Throwable().stackTrace") as StackTraceElement?)
                        ?.className?.substringAfterLast('.')
                        ?: this.javaClass.canonicalName ?: "N/A"
                    val androidTagMatcher = LogTagPatterns.anonymousClass.matcher(androidTag)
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


}
