package co.belrabex.hyperkyc

import android.app.Application
import android.os.Build
import androidx.annotation.VisibleForTesting
import co.belrabex.hyperkyc.data.models.WorkflowModule
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import kotlinx.coroutines.Deferred
import logging.Logger

class VideoStatementViewModel constructor(private val dataSource: WorkflowViewModel, private val videoStatement: WorkflowUIState.VideoStatement) {
    private val results: LinkedHashMap<String, Any?> = LinkedHashMap()
    @get:VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    lateinit var statementId: String
    /**
     * Insertion-ordered and keyed by statementId, so each map holds at most one pending check per
     * statement.
     */
    private val livenessChecks: LinkedHashMap<String, Deferred<@JvmSuppressWildcards Boolean>> = LinkedHashMap()
    private val faceMatchChecks: LinkedHashMap<String, Deferred<@JvmSuppressWildcards Boolean>> = LinkedHashMap()
    private val speechToTextChecks: LinkedHashMap<String, Deferred<@JvmSuppressWildcards Boolean>> = LinkedHashMap()

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun addImage(url: String?) {
        logDebug("addImage() called with: url = $url")
        // A null url still stores a data URI, with an empty payload. statementId must already be
        // set, and results must already hold a mutable "images" map, or the next line throws.
        val base64 = url?.let { toBase64(it) } ?: ""
        (results["images"] as MutableMap<String, String>)[statementId + "_IMAGE"] = "data:image/jpeg;base64,$base64"
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun addDeferred(
        deferred: Deferred<@JvmSuppressWildcards Boolean>,
        requestType: ApiCallType
    ) {
        logDebug("addDeferred() called with: deferred = $deferred, requestType = $requestType")
        // Needs statementId to be set first. A later deferred of the same type for the same
        // statement replaces the earlier one. LOG_VIDEO_STATEMENT is deliberately not tracked.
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
        // A missing or non-map matchResult, or a non-Boolean match value, counts as no match.
        val sttMatchResponse = ((responseMap["matchResult"] as? Map<*, *>)?.get("match") as? Boolean) ?: false
        val map = mutableMapOf<String, Any?>()
        val matchResults = mutableMapOf<String, Any?>()
        matchResults["match"] = sttMatchResponse.boolToYesNo()
        map["results"] = matchResults
        map["apiResponse"] = responseMap
        addValueToLog(index, "statementText", text)
        // A missing sttOutput is logged as the text "null", not as a null value.
        addValueToLog(index, "speechToText", responseMap["sttOutput"].toString())
        addValueToLog(
            index, "speechToTextMatching", map
        )
        return sttMatchResponse
    }

    // Inlined so that the stack trace used for the tag is the caller's.
    private inline fun logDebug(message: String?) {
        val level = Logger.Level.DEBUG
        val logger = Logger.getInstance()
        val builder = StringBuilder()
        val prefix = builder.append(logTag()).append(" - ")
        if (!LogUtils.appendAndLog(prefix, message ?: "null ", " ", logger, level)) {
            // If the application can't be reached by reflection, the empty name fails the package
            // check below.
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication").invoke(null) as Application).packageName
            }.getOrDefault("")
            if (LogcatUtils.isEnabled() && packageName.contains("co.belrabex")) {
                logTag()
            }
        }
    }

    // Tag from the calling class name, cleaned up and shortened to 23 characters before API 26.
    private inline fun logTag(): String {
        // Falls back to the canonical class name, then "N/A", when no stack element or class name
        // is available.
        var tag = (StackTraceUtils.firstElement("Throwable().stackTrace") as StackTraceElement?)
            ?.className?.substringAfterLast('.')
            ?: VideoStatementViewModel::class.java.canonicalName
            ?: "N/A"
        val matcher = TagUtils.TAG_CLEANUP_PATTERN.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        return tag
    }

    private var attempts: Int = 0
    private var isCompleted: Boolean = false
    private var statement: WorkflowModule.Properties.Statement? = null

    /**
     * Type of request a deferred check result belongs to.
     */
    enum class ApiCallType {
        LIVENESS, FACE_MATCH, SPEECH_TO_TEXT_MATCH, LOG_VIDEO_STATEMENT
    }

    enum class CheckType {

        LIVENESS,
        FACE_MATCH,
        SPEECH_TO_TEXT_MATCH,
        FACE_DETECTION
    }
}
