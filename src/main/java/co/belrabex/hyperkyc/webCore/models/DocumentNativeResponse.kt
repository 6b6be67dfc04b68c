package co.belrabex.hyperkyc.webCore.models

/** A document module's answer to the web-core page: the server's answer and the picture's name, or an error or a retry. */
data class DocumentNativeResponse(
    val responseBody: String?,
    val errorMessage: String? = null,
    val errorCode: Int? = null,
    val retry: Boolean = false,
    val imageName: String?,
    val responseHeaders: Map<String, Any?>?,
    val latitude: Double?,
    val longitude: Double?,
    val submittedTimestamp: Long?,
    val attemptsCount: Int?,
    val barcodeData: String? = null
)
