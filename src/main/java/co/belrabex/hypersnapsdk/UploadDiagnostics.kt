package co.belrabex.hypersnapsdk

import android.util.Base64

import kotlin.text.Charsets

import org.json.JSONObject

/**
 * Builds a JSON summary of the upload sizes: raw, encrypted and multipart lengths per file.
 */
fun buildDiagnosticJson(
    imprintLength: Long,
    traceLength: Long,
    payloadLength: Long,
    encryptedPayloadLength: Long,
    encryptedPayloadPartContentLength: Long,
    imageLengths: DataLengths,
    videoLengths: DataLengths?,
    framesLengths: DataLengths?
): String {
    val files = mutableMapOf<String, Any>()
    val encryptedFiles = mutableMapOf<String, Any>()
    val multipartFiles = mutableMapOf<String, Any>()

    files["payload"] = payloadLength
    encryptedFiles["payload"] = encryptedPayloadLength
    multipartFiles["payload"] = encryptedPayloadPartContentLength

    files["image"] = imageLengths.dataLength()
    encryptedFiles["image"] = imageLengths.encryptedLength()
    multipartFiles["image"] = imageLengths.multipartLength()

    // Video and frames keys are left out entirely when absent, so readers of the JSON must treat
    // them as optional.
    if (videoLengths != null) {
        files["video"] = videoLengths.dataLength()
        encryptedFiles["video"] = videoLengths.encryptedLength()
        multipartFiles["video"] = videoLengths.multipartLength()
    }

    if (framesLengths != null) {
        files["frames"] = framesLengths.dataLength()
        encryptedFiles["frames"] = framesLengths.encryptedLength()
        multipartFiles["frames"] = framesLengths.multipartLength()
    }

    // Trace and imprint lengths sit at the top level, outside the per-file maps.
    val diagnosticMap = mapOf(
        "trace" to traceLength,
        "imprint" to imprintLength,
        "files" to files,
        "encryptedFiles" to encryptedFiles,
        "multipartFiles" to multipartFiles
    )

    return JSONObject(diagnosticMap).toString()
}

/** Returns the content length of the part's body, or -1 if it cannot be determined. */
fun getPartContentLength(part: okhttp3.MultipartBody.Part): Long {
    return try {
        // Any exception here is reported as -1 instead of propagating.
        part.body.contentLength();
    } catch (e: Exception) {
        -1;
    }
}

/** Returns the length of the UTF-8 bytes of [data] once Base64-encoded without wrapping, or -1 on failure. */
fun getBase64Length(data: String): Long {
    return try {
        // Base64 yields 4 characters per 3 input bytes, padded, so a 5-byte string gives 8.
        Base64.encodeToString(data.toByteArray(Charsets.UTF_8), Base64.NO_WRAP).length.toLong()
    } catch (e: Exception) {
        -1
    }
}
