package co.belrabex.hyperkyc.webCore.models

/**
 * A native answer to the web-core page: a module's [data], a browser's [url], a [close] request,
 * or an error ([errorCode]/[errorMessage], or just [error]). Unset fields are left out of the JSON.
 */
data class WebViewNativeResponse(
    val data: String? = null,
    val url: String? = null,
    val close: Boolean? = null,
    val errorCode: Int? = null,
    val errorMessage: String? = null,
    val error: Boolean? = null
)
