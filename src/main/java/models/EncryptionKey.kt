package models

/** The key and key version a request body is encrypted with, when enabled. */
class EncryptionKey(val isEnabled: Boolean, val key: String, val version: String) {
    companion object {
        fun defaultKey() = EncryptionKey(false, "", "")
    }
}
