package co.belrabex.hyperkyc

import java.io.FileOutputStream

/**
 * Writes [content] to the file at [filePath].
 */
internal suspend fun FormFileWriteSuspend(filePath: String, content: ByteArray) {
    // Creates or truncates the file; use closes the stream even if write throws.
    val fileOutputStream = FileOutputStream(filePath)
    fileOutputStream.use {
        it.write(content)
        it.close()
    }
}
