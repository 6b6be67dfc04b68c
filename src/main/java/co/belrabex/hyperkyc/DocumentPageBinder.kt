package co.belrabex.hyperkyc

import android.app.Application
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.Build
import android.os.ParcelFileDescriptor
import androidx.recyclerview.widget.RecyclerView
import co.belrabex.hyperkyc.ui.form.models.PickedFile
import com.davemorrissey.labs.subscaleview.ImageSource
import app.logging.Logger
import java.io.File

class DocumentPageBinder(
    private val file: PickedFile,
    private val viewHolder: RecyclerView.ViewHolder,
    private val pageView: DocImageBinding,
) {
    suspend fun bind() {
        if (file.extension == "pdf") {
            runOnMain {
                var bitmap: Bitmap? = null
                file.localPath?.let { localPath ->
                    val pdfFile = File(localPath)
                    // The adapter position serves as the zero-based page index; when the holder is
                    // not bound it is -1, and openPage then throws, which the generic catch logs.
                    val pageNum = viewHolder.adapterPosition
                    val debugLine = StringBuilder()
                        .append(tagFrom(StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?, pdfFile))
                        .append(" - ")
                    // traceForDebugBuild runs only when appendAndLog returns false.
                    if (!LogUtils.appendAndLog(
                            debugLine,
                            "${pdfFile}.getBitmapFromPDF() called with: pageNum = $pageNum",
                            " ",
                            Logger.getInstance(),
                            Logger.LogLevel.DEBUG,
                        )
                    ) {
                        traceForDebugBuild(pdfFile)
                    }
                    // These are nullable vars so that finally can close whichever resources were
                    // opened before a failure.
                    var descriptor: ParcelFileDescriptor? = null
                    var renderer: PdfRenderer? = null
                    var page: PdfRenderer.Page? = null
                    try {
                        descriptor = ParcelFileDescriptor.open(
                            pdfFile,
                            ParcelFileDescriptor.MODE_READ_ONLY,
                        )
                        renderer = PdfRenderer(descriptor)
                        renderer.pageCount
                        page = renderer.openPage(pageNum)
                        // ARGB_8888 takes 4 bytes per pixel, so a 612 x 792 page needs 612 * 792 *
                        // 4 = 1,938,816 bytes, and large pages can raise the OutOfMemoryError
                        // caught below.
                        bitmap = Bitmap.createBitmap(
                            page.width,
                            page.height,
                            Bitmap.Config.ARGB_8888,
                        )
                        // Null clip and transform make the page fill the whole bitmap.
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    } catch (e: OutOfMemoryError) {
                        val errorLine = StringBuilder()
                            .append(tagFrom(StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?, pdfFile))
                            .append(" - getBitmapFromPDF: failed with OOM ")
                        LogUtils.appendAndLog(
                            errorLine,
                            e.localizedMessage?.let { "\n$it" } ?: "",
                            Logger.getInstance(),
                            Logger.LogLevel.ERROR,
                        )
                        traceForDebugBuild(pdfFile)
                        // Clearing the bitmap here keeps a partly rendered page from being shown.
                        bitmap = null
                    } catch (e: Exception) {
                        val errorLine = StringBuilder()
                            .append(tagFrom(StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?, pdfFile))
                            .append(" - ")
                            .append("getBitmapFromPDF: failed with ${e.message}")
                            .append(' ')
                        LogUtils.appendAndLog(
                            errorLine,
                            e.localizedMessage?.let { "\n$it" } ?: "",
                            Logger.getInstance(),
                            Logger.LogLevel.ERROR,
                        )
                        traceForDebugBuild(pdfFile)
                        bitmap = null
                    } finally {
                        // The page is closed before its renderer. PdfRenderer takes ownership of
                        // the descriptor and closes it, so the descriptor is closed directly only
                        // when the renderer was never built.
                        page?.close()
                        if (renderer != null) renderer.close() else descriptor?.close()
                    }
                }
                // setImage is called only on success, so after a failure the view keeps its
                // previous image.
                bitmap?.let { pageView.pageImage.setImage(ImageSource.bitmap(it)) }
            }
        } else {
            TODO("${file.extension} is not supported yet")
        }
    }
}

// Log tag: simple class name of the stack element (or the fallback's class), cleaned and cut to 23 chars before API 26
private fun tagFrom(element: StackTraceElement?, fallback: Any): String {
    // canonicalName is null for anonymous and local classes, so "N/A" is the last fallback.
    var tag = element?.className?.substringAfterLast('.')
        ?: fallback.javaClass.canonicalName
        ?: "N/A"
    // Every match of anonymousSuffix is removed, not just the first.
    val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
    if (matcher.find()) {
        tag = matcher.replaceAll("")
    }
    // Before API 26, android.util.Log rejected tags longer than 23 characters.
    if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
        tag = tag.substring(0, 23)
    }
    return tag
}

/**
 * Reads the package name through the hidden AppGlobals.getInitialApplication. Any failure, such as
 * a missing method or a null application failing the cast, yields "".
 */
private fun hostPackageName(): String = runCatching {
    val application = Class.forName("android.app.AppGlobals")
        .getMethod("getInitialApplication")
        .invoke(null)
    (application as Application).packageName
}.getOrDefault("")

// only the tag is computed here; nothing is printed
private fun traceForDebugBuild(fallback: Any) {
    val packageName = hostPackageName()
    // When the package lookup fails and returns "", this condition is false whatever the debug
    // flag says.
    if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
        tagFrom(StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?, fallback)
    }
}
