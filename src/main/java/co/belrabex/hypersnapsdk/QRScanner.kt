// Stand-in for HyperSnap's QR/barcode scanner screen (camera preview and decoder; the camera is a device).
package co.belrabex.hypersnapsdk

import android.app.Activity
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import co.belrabex.hypersnapsdk.listeners.QRScannerCompletionHandler
import co.belrabex.hypersnapsdk.objects.HVError
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import org.json.JSONObject

/**
 * The camera sees the image file named by `cameraview.image` (as `cameraview.CameraView`'s); the
 * code in it is decoded with ZXing. No image: error 5 (camera); no code in it: error 2.
 */
object QRScanner {
    @JvmStatic
    fun start(activity: Activity, handler: QRScannerCompletionHandler) {
        Handler(Looper.getMainLooper()).post {
            val bitmap = System.getProperty("cameraview.image")?.let { BitmapFactory.decodeFile(it) }
                ?: return@post handler.onResult(HVError(5, "Camera not available"), null)
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
            runCatching { MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source))) }
                .onSuccess { handler.onResult(null, JSONObject().put("qr", it.text).put("status", "success")) }
                .onFailure { handler.onResult(HVError(2, "No code found"), null) }
        }
    }
}
