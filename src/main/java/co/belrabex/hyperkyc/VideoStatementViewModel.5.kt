package co.belrabex.hyperkyc

import android.app.Application
import android.os.Build
import android.util.Base64
import co.belrabex.hyperkyc.data.models.VideoStatementConfig
import co.belrabex.hyperkyc.data.models.WorkflowModule
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import com.google.gson.Gson
import Jg.e0_2
import java.io.File
import java.io.FileInputStream
import java.util.Timer
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import logging.Logger
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class VideoStatementViewModel(
    val videoStatement: WorkflowUIState.VideoStatement,
    val dataSource: WorkflowViewModel,
    val config: VideoStatementConfig
) {

    var isChecking: Boolean = false

    var statementIndex = 0

    enum class ApiCallType {
        LIVENESS, FACE_MATCH, SPEECH_TO_TEXT_MATCH, LOG_VIDEO_STATEMENT
    }
    enum class CheckType { LIVENESS, FACE_MATCH, SPEECH_TO_TEXT_MATCH, FACE_DETECTION }

    var statement: WorkflowModule.Properties.Statement? = null

    var attempts = 0

    val results: LinkedHashMap<String, Any?> = linkedMapOf()

    var isPassed: Boolean = false

    var isRecording: Boolean = false

    var isCompleted: Boolean = false

    var timer: Timer? = null

    var startTime = 0L

    var statementId: String = ""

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
        // The buffer is sized from the file length, so files of 2 GB or more do not fit in an Int.
        val audioBytes = ByteArray(audioFile.length().toInt())
        inputStream.read(audioBytes)
        inputStream.close()
        // NO_WRAP keeps the Base64 text on one line, so it can sit inside a JSON string value.
        return Base64.encodeToString(audioBytes, Base64.NO_WRAP)
    }

    var audioFormat: String = ""

    fun callSpeechToTextMatchApi(audioUri: String, text: String) {
        logDebug("makeSpeechToTextMatchAPICall() called with: audioUri = $audioUri, text = $text")

        // When the check is disabled, nothing is sent and no entry is written to results for this
        // statement.
        if (!isSpeechToTextMatchEnabled2()) return

        val base64Audio: String = audioUri.toBase64()

        val mediaType: MediaType = "application/json".toMediaType()

        val requestPayload: Map<String, Any?> = mapOf(
            "audio" to base64Audio,
            "textLanguageCode" to dataSource.hyperKycConfig.resolveLanguage(),
            "countryCode" to (dataSource.selectedCountry?.id ?: ""),
            "groundTruth" to text,
            "performTextMatch" to "yes"
        )

        val requestPayloadJson: String = Gson().toJson(requestPayload)

        val requestBody: RequestBody =
            requestPayloadJson.toString().toRequestBody(mediaType)

        // The request runs in its own coroutine, so this method returns before results holds the
        // score.
        MainScope().launch(e0_2.b()) {
            when (
                val response = AsyncRepository().invoke(
                    headers = buildHeaders(ApiCallType.SPEECH_TO_TEXT_MATCH),
                    path = "${config.url}/${SPEECH_TO_TEXT_MATCH_API}",
                    body = requestBody
                )
            ) {
                is ApiResult.Failure -> {
                    // A failed call still records the check with a null score, so the statement
                    // keeps an entry in results.
                    results[statementId] = mapOf(
                        CHECK_SPEECH_TO_TEXT_MATCH to null
                    )
                }

                is ApiResult.Success -> {
                    results[statementId] = mapOf(
                        CHECK_SPEECH_TO_TEXT_MATCH to response.data.score
                    )
                }
            }
        }
    }

    fun buildHeaders(requestType: ApiCallType): LinkedHashMap<String, String> {
        logDebug("getHeaders() called with: requestType = $requestType")

        val response: LinkedHashMap<String, String> = linkedMapOf()

        response["transactionId"] = dataSource.hyperKycConfig.transactionId
        response["journeyId"] = dataSource.journeyId
        response["moduleId"] = dataSource.currentModuleId
        // Module headers are added after the three IDs, so they can replace them; authentication
        // headers come later and override them.
        response.putAll(dataSource.getModuleHeaders(dataSource.currentModuleId))

        // Only the JSON-body calls get a Content-Type header.
        if (requestType == ApiCallType.SPEECH_TO_TEXT_MATCH || requestType == ApiCallType.LOG_VIDEO_STATEMENT) {
            response["Content-Type"] = "application/json"
        }

        // A non-blank access token takes precedence; without it, appId and appKey must be set or
        // the !! assertions throw.
        if (dataSource.hyperKycConfig.accessToken.isNullOrBlank()) {
            response["appId"] = dataSource.hyperKycConfig.appId!!
            response["appKey"] = dataSource.hyperKycConfig.appKey!!
        } else {
            response["Authorization"] = dataSource.hyperKycConfig.accessToken!!
        }

        return response
    }

    suspend fun evaluate(): Boolean {
        logDebug("evaluate() called")

        // Once every statement is done, the result comes from the async checks alone.
        if (isEndOfStatements()) return verifyAsyncChecks2()

        // Checks run in this fixed order and stop at the first failure, so later checks are
        // skipped.
        if (!awaitStep(CheckType.FACE_DETECTION)) return false

        if (!awaitStep(CheckType.LIVENESS)) return false

        if (!awaitStep(CheckType.FACE_MATCH)) return false

        if (!awaitStep(CheckType.SPEECH_TO_TEXT_MATCH)) return false

        endStatement2()

        isPassed = false
        return true
    }

    // Writes a debug log line prefixed with the calling class's tag.
    private fun logDebug(message: String) {
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val builder = StringBuilder()
        builder.append(callerTag()).append(" - ")
        if (!LogUtils.appendLogPrefix(builder, message, " ", logger, level)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isEnabled() && packageName.contains("co.belrabex")) {
                // Only resolves the tag; nothing is printed here.
                callerTag()
            }
        }
    }

    // Simple class name of the caller, without the matched suffix, at most 23 chars before API 26.
    private fun callerTag(): String {
        var tag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
            ?: VideoStatementViewModel::class.java.canonicalName
            ?: "N/A"
        val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // Android rejects log tags over 23 characters before API 26, so a 30-character name keeps
        // only its first 23.
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        return tag
    }
}
