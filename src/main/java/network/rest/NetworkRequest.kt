package network.rest

import android.net.Uri
import interceptor.Interceptor
import kotlinx.serialization.json.JsonObject
import models.EncryptionKey

/** A request as RequestBuilder made it. */
class NetworkRequest(
    val requestType: RequestType, val headers: Map<String, String>, val body: JsonObject?, val contentType: String,
    val uri: Uri, val timeout: Int, val retryEnabled: Boolean, val interceptors: List<Interceptor>,
    val encryptionKey: EncryptionKey, val shouldCloseConnection: Boolean, val shouldAuthenticate: Boolean
)
