/*
 * Runs BatchProcessor over files held by MediaStoreStandIn, a content provider under the media
 * authority, and checks what it reports and writes back. The provider keeps rows in insertion
 * order, each a display name, a relative folder with a trailing slash and a temp file. Ids are
 * 1-based positions in that list. A query keeps rows whose folder starts with its first selection
 * argument, less a trailing %. The test inserts three files under Documents/images, then records
 * the callbacks until onCompleted releases a latch.
 */
package co.belrabex.hypersnapsdk

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore.MediaColumns
import co.belrabex.hypersnapsdk.helpers.BatchProcessor
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** The device's MediaStore: files by id with name and folder; a query matches a folder prefix. */
class MediaStoreStandIn : ContentProvider() {
    /**
     * Rows are never removed, so ids stay valid; the test reads them after processing to see what
     * was inserted.
     */
    val rows = mutableListOf<Triple<String, String, File>>()
    override fun onCreate() = true
    override fun getType(uri: Uri) = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        rows += Triple(values!!.getAsString(MediaColumns.DISPLAY_NAME), values.getAsString(MediaColumns.RELATIVE_PATH) + "/", File.createTempFile("media", null))
        // The new row's id is the list size: the third insert gets id 3.
        return ContentUris.withAppendedId(uri, rows.size.toLong())
    }
    override fun query(uri: Uri, p: Array<out String>?, s: String?, args: Array<out String>?, order: String?) =
        MatrixCursor(arrayOf(MediaColumns._ID, MediaColumns.DISPLAY_NAME)).apply {
            // Only args[0] is read. An argument ending in % is matched as a prefix of the stored
            // folder, which includes its trailing slash.
            rows.forEachIndexed { i, r -> if (r.second.startsWith(args!![0].removeSuffix("%"))) addRow(arrayOf(i + 1L, r.first)) }
        }
    /**
     * Id 1 maps to rows[0]. The mode is parsed, so writes go to the same temp file later reads
     * come from.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(rows[ContentUris.parseId(uri).toInt() - 1].third, ParcelFileDescriptor.parseMode(mode))
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BatchProcessorTest {
    @Test
    fun facesAreCroppedAndListedAndImagesWithoutFaceFail() {
        val media = Robolectric.setupContentProvider(MediaStoreStandIn::class.java, "media")
        val app = RuntimeEnvironment.getApplication()
        // notes.txt gets a face image's bytes, yet onStarted is expected to report 2, so it is
        // never processed.
        for ((name, face) in listOf("a.jpg" to true, "b.png" to false, "notes.txt" to true)) {
            val uri = app.contentResolver.insert(Uri.parse("content://media/external/file"),
                ContentValues().apply { put(MediaColumns.DISPLAY_NAME, name); put(MediaColumns.RELATIVE_PATH, "Documents/images") })!!
            // The bytes are written through the provider's openFile into each row's temp file.
            app.contentResolver.openOutputStream(uri)!!.use { it.write(cameraImage(face).readBytes()) }
        }
        val done = CountDownLatch(1)
        val result = mutableListOf<Any>()
        BatchProcessor(app).processAllInDownloads(object : BatchProcessor.Callback {
            override fun onStarted(totalFiles: Int) { result += totalFiles }
            override fun onProgress(processedIndex: Int, totalFiles: Int, originalFileName: String) {}
            override fun onFileProcessed(originalFile: File, croppedOutputFile: File) {}
            override fun onError(originalFile: File, e: Exception) {}
            override fun onCompleted(successCount: Int, failCount: Int, failedFiles: List<File>) {
                result.add(listOf(successCount, failCount, failedFiles.map { it.name })); done.countDown()
            }
        })
        assertTrue(done.await(10, TimeUnit.SECONDS))
        // Started 2; completed with one success, one failure and only b.png, the image without a
        // face, failed.
        assertEquals(listOf(2, listOf(1, 1, listOf("b.png"))), result)
        val names = media.rows.map { it.first }
        // The first three rows are the inputs; the processor is expected to insert the cropped
        // face and then a CSV, in that order.
        assertEquals(listOf("a_face.jpg", "face_coordinates.csv"), names.drop(3))
        val csv = media.rows.last().third.readLines()
        // A header and one line for a.jpg, ending with 1.0 and the crop's name.
        assertEquals(2, csv.size)
        assertTrue(csv[1], csv[1].startsWith("a.jpg,") && csv[1].endsWith(",1.0,a_face.jpg"))
    }
}
