/*
 * Lays a camera view over the activity's content and switches the camera engine's preview config
 * so it delivers frames. It then decodes the first frame that carries RGBA bytes. Every outcome
 * goes through the local finish, which destroys and removes the view and restores the earlier
 * preview config. Only after that does it call the handler.
 */
package co.belrabex.hypersnapsdk

import android.app.Activity
import android.hardware.Camera
import android.view.ViewGroup
import cameraengine.CameraHelper
import cameraview.CameraEventListener
import cameraview.CameraView
import co.belrabex.hypersnapsdk.listeners.QRScannerCompletionHandler
import co.belrabex.hypersnapsdk.objects.HVError
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import java.io.File
import org.json.JSONObject

/**
 * HyperSnap's QR/barcode scanner screen: the back camera's preview over the activity; the code in
 * its preview frame is decoded with ZXing and handed on as `{"qr","status"}`. No camera: error 5;
 * no code in the frame: error 2.
 */
object QRScanner {
    @JvmStatic
    fun start(activity: Activity, handler: QRScannerCompletionHandler) {
        val content = activity.requireViewById<ViewGroup>(android.R.id.content)
        // The current config is kept before it is changed, so finish can put it back.
        val previewConfig = CameraHelper.previewConfig
        CameraHelper.setPreviewConfig(previewConfig.copy(needPreviewCallback = true))
        // lateinit, because finish and the listener refer to the view before getInstance returns
        // it.
        lateinit var camera: CameraView
        fun finish(error: HVError?, result: JSONObject?) {
            camera.destroy()
            content.removeView(camera)
            CameraHelper.setPreviewConfig(previewConfig)
            handler.onResult(error, result)
        }
        camera = CameraView.getInstance(activity, object : CameraEventListener {
            override fun onCamerasFound(cameras: Int) {
                if (cameras == 0) finish(HVError(5, "Camera not available"), null)
            }
            override fun onReady() = camera.startPreview()
            override fun onNewPreviewFrame(data: ByteArray?, w: Int, h: Int, format: Int, orientation: Int, rgb: ByteArray?) {
                // Frames without RGBA bytes are ignored, and the scan waits for the next one.
                val rgba = rgb ?: return
                // Repacks each 4-byte RGBA pixel into one ARGB int for RGBLuminanceSource. For
                // example, R 0x10, G 0x20, B 0x30 and A 0xFF give 0xFF102030.
                val pixels = IntArray(w * h) { i ->
                    (rgba[4 * i + 3].toInt() and 0xFF shl 24) or (rgba[4 * i].toInt() and 0xFF shl 16) or
                        (rgba[4 * i + 1].toInt() and 0xFF shl 8) or (rgba[4 * i + 2].toInt() and 0xFF)
                }
                // Only this one frame is tried: any decode failure ends the scan with error 2
                // instead of waiting for a later frame.
                runCatching { MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(w, h, pixels)))) }
                    .onSuccess { finish(null, JSONObject().put("qr", it.text).put("status", "success")) }
                    .onFailure { finish(HVError(2, "No code found"), null) }
            }
            override fun getPhotoFilename() = "QR_${System.currentTimeMillis()}.jpg"
            override fun getPhotoDirectory() = activity.cacheDir
            override fun getVideoFilename() = "QR_${System.currentTimeMillis()}.mp4"
            override fun getAspectRatio() = 0
            override fun isShouldCaptureHighResolutionImage() = false
            // 0.3 megapixels for preview and picture keeps small the frame that the per-pixel
            // repack loops over.
            override fun getPreviewMegapixels() = 0.3f
            override fun getPictureMegapixels() = 0.3f
        }, false)
        // The view is attached before setup and start; finish removes it again.
        content.addView(camera)
        camera.setup()
        camera.start()
    }
}
