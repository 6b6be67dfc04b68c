package co.belrabex.hypersnapsdk.helpers

/** The SDK's settings for this user, from its remote config: face detection and analytics. */
class SDKInternalConfig private constructor() {
    enum class FaceDetectionProcessor { MLKIT }

    var isFaceDetectionOn = true
    var faceDetectionProcessor = FaceDetectionProcessor.MLKIT
    var isShouldLogAnalyticsForThisUser = false
    /** The analytics service's address; analytics go nowhere while it is null. */
    var analyticsTrackerService: String? = null

    companion object {
        private val instance = SDKInternalConfig()
        @JvmStatic fun getInstance() = instance
    }
}
