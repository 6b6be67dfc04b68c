package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.data.models.VideoStatementConfig
import co.belrabex.hyperkyc.data.models.WorkflowModule
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import java.util.LinkedHashMap
import java.util.Timer

class VideoStatementViewModel(
    val videoStatementUIState: WorkflowUIState.VideoStatement,
    val mainVM: WorkflowViewModel
) {

    enum class CheckType {
        LIVENESS,
        FACE_MATCH,
        SPEECH_TO_TEXT_MATCH,
        FACE_DETECTION
    }

    var attempts = 0
    var isRecording = false
    var statementIndex = 0
    var timer: Timer? = null
    var isChecking = false
    var isCompleted = false
    var isSkipped = false
    var checkType: CheckType? = null
    val config: VideoStatementConfig = videoStatementUIState.vsConfig
    /**
     * The statement below is looked up once at construction and does not follow later changes to
     * statementId.
     */
    var statementId = config.start

    // the first statement of the journey; null when the config has no statements or no match
    var statement: WorkflowModule.Properties.Statement? = config.statements?.get(statementId)
    /**
     * Set when this object is built, not when recording starts.
     */
    var startTime = System.currentTimeMillis()
    var audioFormat = ""
    /**
     * Insertion order is kept, so these four keys stay first; the statements list and images map
     * are mutable so entries can be added in place.
     */
    val results = linkedMapOf<String, Any>(
        Pair("videoRef", mainVM.journeyId),
        Pair("transactionId", mainVM.hyperKycConfig.transactionId),
        Pair("statements", mutableListOf<Any>()),
        Pair("images", mutableMapOf<String, Any>())
    ) // structure the whole result map
    var isActive = true
    var isPassed = true

    val faceDetectionResults = LinkedHashMap<String, Any>()
    val livenessChecks = LinkedHashMap<String, Any>()
    val faceMatchChecks = LinkedHashMap<String, Any>()
    val speechToTextChecks = LinkedHashMap<String, Any>()
    var statusMessage = ""
}
