/*
 * Sends built requests over HttpURLConnection and wraps each answer in an ApiResponse. All seven
 * public methods delegate to one send routine, so every request type gets the same handling. The
 * method, timeouts and headers come from the NetworkRequest, an optional JSON body is written, and
 * the status code then splits the answer into success or failure. Each call blocks the calling
 * thread until it gets an answer or an error.
 */
package network

import app.model.SdkInstance
import model.ApiResponse
import network.rest.NetworkRequest
import network.rest.ResponseFailure
import network.rest.ResponseSuccess
import java.net.HttpURLConnection
import java.net.URL

/** Sends each built request over HTTP and turns the answer into an [ApiResponse]. */
internal class RequestProcessor(private val sdkInstance: SdkInstance) {
    private val tag = "Core_RequestProcessor"

    fun processEvaluationRequest(request: NetworkRequest) = send(request)
    fun processCampaignRequest(request: NetworkRequest) = send(request)
    fun processSyncRequest(request: NetworkRequest) = send(request)
    fun processFetchCampaignRequest(request: NetworkRequest) = send(request)
    fun processInAppMetaRequest(request: NetworkRequest) = send(request)
    fun processTriggerRequest(request: NetworkRequest) = send(request)
    fun processReportAddRequest(request: NetworkRequest) = send(request)

    /** A failure to connect is answered as code -1 with its message. */
    private fun send(request: NetworkRequest): ApiResponse = try {
        val connection = URL(request.uri.toString()).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = request.requestType.name
            // The request timeout is in seconds, so a timeout of 10 gives 10000 ms for both
            // connecting and reading.
            connection.connectTimeout = request.timeout * 1000
            connection.readTimeout = request.timeout * 1000
            request.headers.forEach { (key, value) -> connection.setRequestProperty(key, value) }
            if (request.shouldCloseConnection) connection.setRequestProperty("Connection", "close")
            request.body?.let { body ->
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", request.contentType)
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            val code = connection.responseCode
            // A 2xx status reads the input stream and any other status reads the error stream. A
            // null error stream yields empty text, so a 404 with no body becomes a failure with
            // code 404 and empty text.
            val text = (if (code in 200..299) connection.inputStream else connection.errorStream)
                ?.use { it.readBytes().toString(Charsets.UTF_8) } ?: ""
            sdkInstance.logger.log { "$tag send() : ${request.requestType} ${request.uri} -> $code" }
            ApiResponse(if (code in 200..299) ResponseSuccess(text) else ResponseFailure(code, text))
        } finally {
            connection.disconnect()
        }
    } catch (e: Exception) {
        // Errors from parsing the URL, writing the body or reading the answer also land here, not
        // only connect failures. The disconnect in finally has already run by this point.
        sdkInstance.logger.log(1, e) { "$tag send() : ${request.uri}" }
        ApiResponse(ResponseFailure(-1, e.message ?: e.toString()))
    }
}
