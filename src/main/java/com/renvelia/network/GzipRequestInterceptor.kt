package com.renvelia.network

import Bh.L_2
import Bh.h_2
import Bh.i_2
import Bh.s_2
import android.util.Log
import kh.E_2
import kh.F_2
import kh.w_2
import kh.y_2

class GzipRequestInterceptor : w_2 {

    override fun intercept(chain: w_2.a_2): F_2 {
        val request = chain.s()
        val requestBody = request.a()
        val originalSize = requestBody?.contentLength() ?: 0L

        // Compress only with a body, no Content-Encoding set yet, and a reported length of at
        // least 15000; a null body counts as 0 and an unknown length of -1 also stays
        // uncompressed.
        return if (
            requestBody != null &&
            request.d("Content-Encoding") == null &&
            originalSize >= 15000L
        ) {
            val compressedRequest = request.i()
                .g("Content-Encoding", "gzip")
                .i(request.h(), buffer(gzip(requestBody)))
                .b()

            Log.d(
                "GzipRequestInterceptor",
                "intercept: original size - $originalSize, " +
                        "compressed size - ${compressedRequest.a()?.contentLength() ?: 0L}"
            )
            chain.a(compressedRequest)
        } else {
            chain.a(request)
        }
    }

    private fun gzip(body: E_2?): E_2 = GzipRequestBody(body)

    /**
     * The gzipped body is written once into memory so its compressed size is known before sending;
     * the whole compressed body is held in memory.
     */
    private fun buffer(requestBody: E_2): E_2 {
        val buffer = h_2()
        requestBody.writeTo(buffer)
        return BufferedRequestBody(requestBody, buffer)
    }

    private class GzipRequestBody(
        private val body: E_2?
    ) : E_2() {
        override fun contentType(): y_2? = body?.contentType()

        /**
         * -1 because the compressed size is only known after writing.
         */
        override fun contentLength(): Long = -1

        override fun writeTo(sink: i_2) {
            val gzipSink = L_2.c(s_2(sink))
            body?.writeTo(gzipSink)
            gzipSink.close()
        }
    }

    private class BufferedRequestBody(
        private val requestBody: E_2,
        private val buffer: h_2
    ) : E_2() {

        override fun contentType(): y_2? = requestBody.contentType()

        override fun contentLength(): Long = buffer.size

        override fun writeTo(sink: i_2) {
            // Writes from the buffer filled in buffer(), so the wrapped body is never written a
            // second time.
            buffer.d1().let { sink.I(it) }
        }
    }
}
