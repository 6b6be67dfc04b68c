/*
 * Streams a file into an OkHttp request in 8 KB chunks, reporting after each chunk the percentage
 * written so far; the declared length is the file's size.
 */
package co.belrabex.hyperkyc.data.network.progress

import java.io.File
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

/** [file] as a request body that tells [listener] the share sent (0-100) as it is written. */
class ProgressRequestBody(private val file: File, private val contentType: MediaType?, private val listener: Listener?) : RequestBody() {
    interface Listener {
        fun onProgress(i: Int)
    }

    override fun contentType() = contentType

    override fun contentLength() = file.length()

    override fun writeTo(sink: BufferedSink) {
        // The floor of 1 keeps an empty file from dividing by zero; for example, 4096 of 8192
        // bytes sent reports 50.
        val length = contentLength().coerceAtLeast(1)
        var sent = 0L
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                sink.write(buffer, 0, read)
                sent += read
                listener?.onProgress((sent * 100 / length).toInt())
            }
        }
    }
}
