package co.belrabex.hypersnapsdk.objects

/**
 * A capture or API response: the server's action, how many attempts led to it and the HTTP status code of its call;
 * for a capture also the picture ([imageUri]) and the server's answer ([responseBody], [responseHeaders]).
 */
data class HVResponse(
    var action: String? = null, var attemptsCount: Int = 0, var statusCode: Int? = null,
    var imageUri: String? = null, var responseBody: String? = null, var responseHeaders: Map<String, String>? = null
)
