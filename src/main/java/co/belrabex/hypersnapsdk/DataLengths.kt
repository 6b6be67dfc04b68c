package co.belrabex.hypersnapsdk

/** One uploaded file's sizes: raw, once encrypted, and as sent in the multipart body. */
data class DataLengths(private val data: Long, private val encrypted: Long, private val multipart: Long) {
    fun dataLength() = data
    fun encryptedLength() = encrypted
    fun multipartLength() = multipart
}
