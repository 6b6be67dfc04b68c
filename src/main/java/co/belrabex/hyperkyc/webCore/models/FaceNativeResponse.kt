package co.belrabex.hyperkyc.webCore.models

/** A face module's answer to the web-core page: the server's answer and the pictures' names, or an error or a cancel. */
data class FaceNativeResponse(
    val responseBody: String?,
    val errorMessage: String?,
    val errorCode: Int?,
    val isCancelled: Boolean,
    val fullImageName: String?,
    val responseHeaders: Map<String, Any?>?,
    val latitude: Double?,
    val longitude: Double?,
    val submittedTimestamp: Long?,
    val croppedImageName: String?,
    val videoName: String?,
    val attemptsCount: Int?
)
