package co.belrabex.hyperkyc

import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import co.belrabex.hyperkyc.ui.form.models.PickedFile
import java.io.File
import app.logging.Logger

/**
 * Repeats [file] once per page of its PDF and hands that list to [onResult].
 * Only PDF files are supported.
 */
internal suspend fun PdfPageCountSuspend(
    file: PickedFile,
    onResult: PickedFileCallback<PickedFile, FormFilesReviewState.ViewHolderFactory.PickedFileHolder>
) {
    when (file.extension) {
        "pdf" -> {
            // A missing local path gives -1, the same as an unreadable file.
            val pageCount = file.localPath?.let{File(it).getPDFPageCount()} ?: -1
            // With zero or -1 pages, onResult is never called.
            if(pageCount > 0){
                // The sequence is endless until take bounds it. For example, 3 pages gives [file,
                // file, file].
                onResult(generateSequence { file }.take(pageCount).toList(), NoOpListConsumer)
            }
        }
        else -> TODO("${file.extension} is not supported yet")
    }
}

/** Page count of this PDF, or -1 when it cannot be read. */
@Suppress("NOTHING_TO_INLINE")
private inline fun File.getPDFPageCount(): Int {
    val logger = Logger.getInstance()
    val debugLine = StringBuilder().append(logTag(this)).append(" - ")
    if (!LogUtils.appendAndLog(debugLine, "$this.getPDFPageCount() called", " ", logger, Logger.LogLevel.DEBUG)) {
        if (logcatAllowed()) {
            // resolves the tag only; nothing is printed
            logTag(this)
        }
    }
    // OutOfMemoryError is an Error, not an Exception, so it needs its own catch. Both failure
    // paths log and yield null.
    val pageCount: Int? = try {
        ParcelFileDescriptor.open(this, ParcelFileDescriptor.MODE_READ_ONLY).use { descriptor ->
            // use closes the renderer, which also closes the descriptor it was given; the outer
            // use closes the descriptor when the renderer cannot be created.
            PdfRenderer(descriptor).use { it.pageCount }
        }
    } catch (e: OutOfMemoryError) {
        val errorLogger = Logger.getInstance()
        val errorLine = StringBuilder().append(logTag(this)).append(" - getPDFPageCount: failed with OOM ")
        LogUtils.appendAndLog(errorLine, e.localizedMessage?.let { "\n$it" } ?: "", "", errorLogger, Logger.LogLevel.ERROR)
        if (logcatAllowed()) {
            logTag(this)
        }
        null
    } catch (e: Exception) {
        val errorLogger = Logger.getInstance()
        val errorLine = StringBuilder().append(logTag(this)).append(" - ")
            .append("getPDFPageCount: failed with ${e.message}").append(' ')
        LogUtils.appendAndLog(errorLine, e.localizedMessage?.let { "\n$it" } ?: "", "", errorLogger, Logger.LogLevel.ERROR)
        if (logcatAllowed()) {
            logTag(this)
        }
        null
    }
    return pageCount ?: -1
}
