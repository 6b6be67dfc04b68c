/*
 * Checks the JSON that buildDiagnosticJson assembles from an upload's part lengths. The image
 * part's multipart length is read with getPartContentLength, and the payload's encoded length
 * comes from getBase64Length. Parts that are absent are passed as null and must not appear as
 * keys.
 */
package co.belrabex.hypersnapsdk

import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UploadDiagnosticsTest {
    @Test
    fun diagnosticJsonReportsEachPartsLengthsAndLeavesOutMissingFiles() {
        val payload = """{"a":1}"""
        val image = FilePartResult(MultipartBody.Part.createFormData("image", "face.jpg", ByteArray(300).toRequestBody()), DataLengths(300, 400, 0))
        val imageLengths = DataLengths(300, 400, getPartContentLength(image.part))
        val json = JSONObject(buildDiagnosticJson(5, 6, payload.length.toLong(), getBase64Length(payload), 20, imageLengths, null, null))

        assertEquals(300, json.getJSONObject("multipartFiles").getLong("image"))
        // The 7-byte payload {"a":1} encodes to 12 characters: 7 bytes round up to 3 groups of 3
        // bytes, and each group gives 4 characters.
        assertEquals(12, json.getJSONObject("encryptedFiles").getLong("payload"))
        assertEquals(6, json.getLong("trace"))
        assertFalse(json.getJSONObject("files").has("video"))
    }
}
