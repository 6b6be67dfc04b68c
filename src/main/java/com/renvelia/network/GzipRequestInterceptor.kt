/*
 * OkHttp interceptor that gzip-compresses request bodies of at least 15000 bytes when no
 * Content-Encoding header is set yet, and passes all other requests through unchanged. Compression
 * happens eagerly: the gzip body streams into an okio Buffer, which is then wrapped so the request
 * carries a known Content-Length. A missing body, or one that reports length -1, counts as 0 and
 * is never compressed.
 */
package com.renvelia.network

import okio.Buffer
import okio.BufferedSink
import okio.GzipSink
import okio.buffer
import android.util.Log
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response

class GzipRequestInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestBody = request.body
        val originalSize = requestBody?.contentLength() ?: 0L

        // Checking the header keeps an already encoded body from being compressed twice. For
        // example, a 20000-byte body with no header is compressed, while a 14999-byte body is sent
        // as is.
        return if (
            requestBody != null &&
            request.header("Content-Encoding") == null &&
            originalSize >= 15000L
        ) {
            val compressedRequest = request.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(request.method, buffer(gzip(requestBody)))
                .build()

            Log.d(
                "GzipRequestInterceptor",
                "intercept: original size - $originalSize, " +
                        "compressed size - ${compressedRequest.body?.contentLength() ?: 0L}"
            )
            chain.proceed(compressedRequest)
        } else {
            chain.proceed(request)
        }
    }

    private fun gzip(body: RequestBody?): RequestBody = GzipRequestBody(body)

    private fun buffer(requestBody: RequestBody): RequestBody {
        val buffer = Buffer()
        requestBody.writeTo(buffer)
        return BufferedRequestBody(requestBody, buffer)
    }

    private class GzipRequestBody(
        private val body: RequestBody?
    ) : RequestBody() {
        override fun contentType(): MediaType? = body?.contentType()

        /**
         * The size is not known until compression runs. buffer() turns this into a fixed length.
         */
        override fun contentLength(): Long = -1

        override fun writeTo(sink: BufferedSink) {
            val gzipSink = GzipSink(sink).buffer()
            body?.writeTo(gzipSink)
            // Closing the sink writes the gzip trailer. Without the close, the compressed output
            // would be incomplete.
            gzipSink.close()
        }
    }

    private class BufferedRequestBody(
        private val requestBody: RequestBody,
        private val buffer: Buffer
    ) : RequestBody() {

        override fun contentType(): MediaType? = requestBody.contentType()

        override fun contentLength(): Long = buffer.size

        override fun writeTo(sink: BufferedSink) {
            // Writing from a snapshot leaves the buffer unconsumed, so the same request can be
            // sent again, as the retry interceptor in RestClientFactory does.
            buffer.snapshot().let { sink.write(it) }
        }
    }
}
