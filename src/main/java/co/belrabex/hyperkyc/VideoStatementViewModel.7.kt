package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.data.models.VideoStatementConfig
import co.belrabex.hyperkyc.data.models.WorkflowModule
import co.belrabex.hyperkyc.data.network.NetworkRepo
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import java.util.LinkedHashMap
import java.util.Timer
import kh.E_2
import org.json.JSONObject

internal class VideoStatementViewModel(
    private val videoStatement: WorkflowUIState.VideoStatement,
    private val dataSource: FormViewModel,
    private val config: VideoStatementConfig
) {

    private var attempts = 0
    private var isRecording: Boolean = false
    private var isChecking = false
    private var isCompleted = false
    private var statementIndex = 0
    private var startTime: Long = 0L
    private var timer: Timer? = null
    private lateinit var statementText: String
    private lateinit var audioFormat: String
    private var statement: WorkflowModule.Properties.Statement? = null
    private var isActive = false
    private val faceDetectionResults = LinkedHashMap<String, Any>()

    enum class CheckType {
        LIVENESS, FACE_MATCH, SPEECH_TO_TEXT_MATCH, FACE_DETECTION
    }

    enum class ApiCallType {
        LIVENESS, FACE_MATCH, SPEECH_TO_TEXT_MATCH, LOG_VIDEO_STATEMENT
    }
    
    suspend fun sendRequest(
        url: String?,
        requestBody: E_2?,
        requestType: ApiCallType
    ): Boolean {
        logd("sendRequest() called with: url = $url, requestBody = $requestBody, requestType = $requestType")
        // Index and audio format are read before the suspending call so the result is filed under
        // the statement that was active when the request started, even if the state moves on
        // meanwhile.
        val currentIndex = statementIndex
        val currentAudioFormat = audioFormat
        // A failed speech-to-text check may still let the flow continue if the statement allows it
        val allowIfCheckFailed = requestType == ApiCallType.SPEECH_TO_TEXT_MATCH &&
            statement?.checks?.speechToTextMatching?.allowIfCheckFailed == true
        // This default is returned on an empty URL and on a thrown network failure, so only a
        // speech-to-text check marked allowIfCheckFailed lets the flow continue in those cases.
        var isNextStepAllowed = allowIfCheckFailed
        if (url.isNullOrEmpty()) {
            return isNextStepAllowed
        }
        val eventData = buildEventPayload(requestType)
        NetworkRepo.customApiCall(
            url = url,
            methodType = "post",
            headers = eventData,
            body = requestBody
        ).onSuccess {
            if (it.isSuccessful) {
                logd("${requestType.name} API call successful")
                val responseBody = it.d()?.n() ?: ""
                val json = JsonPathResolver.resolve(JSONObject(responseBody))
                when (requestType) {
                    ApiCallType.LIVENESS -> {
                        isNextStepAllowed = addLivenessDataToLog2(json, currentIndex)
                    }

                    ApiCallType.FACE_MATCH -> {
                        isNextStepAllowed = checkFaceMatch(json, currentIndex)
                    }

                    ApiCallType.SPEECH_TO_TEXT_MATCH -> {
                        // A failed match still lets the flow continue when the statement allows
                        // it.
                        isNextStepAllowed =
                            addSpeechToTextMatch(
                                json,
                                currentIndex,
                                currentAudioFormat
                            ) || allowIfCheckFailed
                    }

                    // The logging call never blocks the flow: it allows the next step on success
                    // here and on an HTTP error below.
                    ApiCallType.LOG_VIDEO_STATEMENT -> {
                        isNextStepAllowed = true
                        addJsonEvent(it, if (isRecording) "no" else "yes", responseBody)
                    }
                }
            } else {
                // Only the logging call is recorded on an HTTP error; a failed check leaves the
                // default result.
                loge("${requestType.name} API failed: ${it.z()}")
                if (requestType == ApiCallType.LOG_VIDEO_STATEMENT) {
                    isNextStepAllowed = true
                    addJsonEvent(it, "no", it.d()?.n())
                }
            }
        }.onFailure {
            loge("${requestType.name} API failed: ${it.message}", it)
        }
        return isNextStepAllowed
    }
}
