package co.belrabex.hyperkyc

import android.content.Context
import java.io.File

object CacheFileWriter {
    /** Writes [text] to a new `<prefix>_<time>.json` in the cache folder [dir]; its path, or null when it can't be written. */
    fun writeFile(context: Context, dir: String, prefix: String, text: String): String? = runCatching {
        File(File(context.cacheDir, dir).apply { mkdirs() }, "${prefix}_${System.currentTimeMillis()}.json")
            .apply { writeText(text) }.absolutePath
    }.getOrNull()
}
