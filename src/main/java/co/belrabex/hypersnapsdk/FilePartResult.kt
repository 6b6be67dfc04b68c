/*
 * Bundles an OkHttp multipart part together with a DataLengths value.
 */
package co.belrabex.hypersnapsdk

data class FilePartResult(
    val part: okhttp3.MultipartBody.Part,
    val dataLengths: DataLengths
)
