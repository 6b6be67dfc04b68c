package co.belrabex.hyperkyc.webCore.models

/** A barcode module's answer to the web-core page: the scanned [data], or an error or a user cancel. */
data class BarcodeNativeResponse(
    val data: String?,
    val errorMessage: String?,
    val errorCode: Int?,
    val userCancelled: Boolean
)
