/*
 * Collects the parts of a NetworkRequest through chained setters that each return the builder,
 * then checks them in build. The defaults are a JSON content type, a timeout of 10, retries on, no
 * body, and the default encryption key. The secondary constructor instead copies every field from
 * an existing request. It puts headers and interceptors into new mutable collections, so additions
 * made here do not change the source request's own collections.
 */
package network.rest

import exceptions.InvalidRequestException
import interceptor.Interceptor
import json.toJsonBody
import android.net.Uri
import kotlinx.serialization.json.JsonObject
import auth.AuthConfig
import models.EncryptionKey
import java.security.InvalidKeyException
import org.json.JSONObject

class RequestBuilder(private val uri: Uri, private val requestType: RequestType) {
    private var body: JsonObject? = null
    private var contentType: String = "application/json"
    private var timeout: Int = 10
    private var retryEnabled: Boolean = true
    private var interceptors: MutableList<Interceptor> = mutableListOf()
    private var headers: MutableMap<String, String> = mutableMapOf()
    private var encryptionKey: EncryptionKey = EncryptionKey.defaultKey()
    private var shouldCloseConnection = false
    /**
     * Read from AuthConfig when the builder is created. The copy constructor takes it from the
     * source request, and setShouldAuthenticate changes it later.
     */
    private var shouldAuthenticate = AuthConfig.isAuthenticationEnabled()

    constructor(request: NetworkRequest): this(request.uri, request.requestType) {
        headers = request.headers.toMutableMap()
        body = request.body
        contentType = request.contentType
        timeout = request.timeout
        retryEnabled = request.retryEnabled
        interceptors = request.interceptors.toMutableList()
        encryptionKey = request.encryptionKey
        shouldCloseConnection = request.shouldCloseConnection
        shouldAuthenticate = request.shouldAuthenticate
    }

    fun setBody(jsonBody: JsonObject) = apply {
        body = jsonBody
    }

    /**
     * A null JSONObject clears any body set earlier, which lets a GET pass the check in build.
     */
    fun setBodyJson(jsonBody: JSONObject?) = apply {
        body = jsonBody?.toJsonBody()
    }

    /**
     * A repeated key replaces the value stored before it.
     */
    fun addHeader(headerKey: String, headerValue: String) = apply {
        headers[headerKey] = headerValue
    }

    fun addInterceptor(interceptor: Interceptor) = apply {
        interceptors.add(interceptor)
    }

    /**
     * Appends after any interceptors already added, keeping their order.
     */
    fun addInterceptors(interceptors: List<Interceptor>) = apply {
        this.interceptors.addAll(interceptors)
    }

    /**
     * Throws for a GET that carries a body, and for an enabled encryption key whose key or version
     * is empty; otherwise every collected field goes into the new request.
     */
    fun build(): NetworkRequest {
        if (requestType == RequestType.GET && body != null) {
            throw InvalidRequestException("GET request cannot have a body.")
        }
        if (encryptionKey.isEnabled && (encryptionKey.key.isEmpty() || encryptionKey.version.isEmpty())) {
            throw InvalidKeyException("Encryption key & version cannot be null.")
        }
        return NetworkRequest(requestType, headers, body, contentType, uri, timeout, retryEnabled, interceptors, encryptionKey, shouldCloseConnection, shouldAuthenticate)
    }

    fun setShouldCloseConnection(shouldCloseConnectionAfterRequest: Boolean) = apply {
        this.shouldCloseConnection = shouldCloseConnectionAfterRequest
    }

    fun disableRetry() = apply {
        retryEnabled = false
    }

    fun setEncryptionKey(networkDataEncryptionKey: EncryptionKey) = apply {
        this.encryptionKey = networkDataEncryptionKey
    }
    
    fun setShouldAuthenticate(shouldAuthenticateRequest: Boolean) = apply {
        this.shouldAuthenticate = shouldAuthenticateRequest
    }
}
