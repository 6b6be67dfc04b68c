package co.belrabex.hyperkyc

import android.app.Application
import android.os.Build
import co.belrabex.hyperkyc.data.models.VideoStatementConfig
import co.belrabex.hyperkyc.data.models.WorkflowModule
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import java.util.LinkedHashMap
import java.util.Timer
import logging.Logger

class VideoStatementViewModel(
    private val videoStatement: WorkflowUIState.VideoStatement,
    private val dataSource: WorkflowViewModel,
    private val config: VideoStatementConfig
) {

    private var attempts = 0

    enum class CheckType {
        LIVENESS, FACE_MATCH, SPEECH_TO_TEXT_MATCH, FACE_DETECTION
    }

    enum class ApiCallType {
        LIVENESS, FACE_MATCH, SPEECH_TO_TEXT_MATCH, LOG_VIDEO_STATEMENT
    }

    private var timer: Timer? = null
    private  var statementId: String = ""
    private var statement: WorkflowModule.Properties.Statement? = null
    private var isCompleted: Boolean = false
    private var statementIndex = 0
    private val results = LinkedHashMap<String, Any>()

    fun isLivenessEnabled(): Boolean {
        logDebug("isLivenessCheckEnabled() called")
        // A null anywhere in the chain counts as disabled.
        return statement?.checks?.liveness?.enable ?: false
    }

    fun isSpeechToTextMatchEnabled2(): Boolean {
        logDebug("isSpeechToTextMatchEnabled() called")
        return statement?.checks?.speechToTextMatching?.enable ?: false
    }

    fun moveToNextStatement2() {
        logDebug("moveToNextStatement() called")
        // A statement without `next` moves to "END_OF_STATEMENTS"; if config has no entry for it,
        // `statement` becomes null and every check reports disabled.
        statementId = statement?.next ?: "END_OF_STATEMENTS"
        statement = config.statements?.get(statementId)
    }

    fun endStatement2() {
        logDebug("endStatement() called")
        if (!isEndOfStatements()) {
            addValueToLog(statementIndex, "endTimestamp", formatSecondsToHHMMSS2())
        }

        // The index advances even at the end, so it keeps counting statements ended.
        statementIndex += 1
    }

    fun addLivenessDataToLog2(responseMap: LinkedHashMap<String, Any>?, index: Int): Boolean {

        logDebug("addLivenessDataToLog() called with: responseMap = $responseMap, index = $index")

        // A null responseMap makes this cast throw; a missing key at any level instead yields
        // "no".
        val liveFace = (responseMap as Map<String, Map<String, Map<String, Map<String, String>>>>)["result"]
            ?.get("details")
            ?.get("liveFace")
            ?.get("value") ?: "no"

        val livenessResultMap = LinkedHashMap<String, Any>()
        val resultsMap = LinkedHashMap<String, Any>()
        resultsMap["live"] = liveFace
        livenessResultMap["results"] = resultsMap
        livenessResultMap["apiResponse"] = responseMap
        // E.g. statement id "s1" gives image name "s1_IMAGE".
        livenessResultMap["image"] = "${getStatementId()}_IMAGE"

        addValueToLog(index, "liveness", livenessResultMap)
        return asBoolean2(false, liveFace)
    }

    // Logs [message] at debug level, tagged with the simple name of the calling class
    private fun logDebug(message: String?) {
        val level = Logger.Level.DEBUG
        val logger = Logger.getInstance()
        val builder = StringBuilder()
        // Frame 0 is this method, so the tag is this class's simple name; the fallbacks apply only
        // when the trace is empty.
        var tag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
            ?: VideoStatementViewModel::class.java.canonicalName ?: "N/A"
        val matcher = ANONYMOUS_CLASS_PATTERN.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // Android rejects log tags longer than 23 characters below API 26.
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        if (!appendAndLog(builder.append(tag).append(" - "), message ?: "null ", " ", logger, level)) {
            // Any reflection failure gives "", so the package check below fails and nothing
            // further runs.
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (isDebugLoggingEnabled() && packageName.contains("co.belrabex")) {
                var consoleTag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
                    ?: VideoStatementViewModel::class.java.canonicalName ?: "N/A"
                val consoleMatcher = ANONYMOUS_CLASS_PATTERN.matcher(consoleTag)
                if (consoleMatcher.find()) {
                    consoleTag = consoleMatcher.replaceAll("")
                }
                // Console tag is computed but not written anywhere
                val shortTag = if (consoleTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    consoleTag.substring(0, 23)
                } else {
                    consoleTag
                }
            }
        }
    }

}
