package co.belrabex.hypersnapsdk.helpers

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import co.belrabex.hypersnapsdk.helpers.face.MLKitFaceHelper
import co.belrabex.hypersnapsdk.objects.HVFaceConfig
import co.belrabex.hypersnapsdk.utils.Utils
import java.io.File

/**
 * Saves a captured picture as [directory]/[fileName] and the face cut out of it beside it
 * ("_face" before the extension), then hands the crop's path to [callback] on the main thread
 * (null when no face was found or saving failed).
 */
class SaveBitmapAsync(
    private val pictureData: ByteArray,
    private val bitmap: Bitmap?,
    private val faceCoordinates: List<Int>?,
    private val framesData: String?,
    private val directory: String,
    private val fileName: String,
    private val faceConfig: HVFaceConfig,
    private val suffix: String,
    private val callback: (savedPath: String?, flipBitmap: Bitmap?, framesData: String?) -> Unit
) : Runnable {
    override fun run() {
        val saved = runCatching {
            File(directory, fileName).writeBytes(pictureData)
            val picture = bitmap ?: BitmapFactory.decodeByteArray(pictureData, 0, pictureData.size)
            val face = faceCoordinates ?: Utils.getHVFaceObj(MLKitFaceHelper.get().processImage(picture), picture)
            FileHelper.getCroppedFaceFromBitmap(picture, face, faceConfig)?.let { crop ->
                val cropFile = File(directory, fileName.substringBeforeLast('.') + "_face$suffix.jpg")
                cropFile.outputStream().use { crop.compress(Bitmap.CompressFormat.JPEG, 95, it) }
                cropFile.absolutePath
            }
        }.getOrNull()
        Handler(Looper.getMainLooper()).post { callback(saved, bitmap, framesData) }
    }
}
