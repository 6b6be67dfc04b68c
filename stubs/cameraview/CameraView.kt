// Stand-in for the camera engine's preview view (the camera is a device that can't be had here).
package cameraview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.os.Handler
import android.os.Looper
import android.view.View
import cameraengine.CameraHelper
import java.io.File
import java.nio.ByteBuffer

/**
 * A camera whose lens sees one image file (setting `cameraview.image`): while started it sends
 * that image as a preview frame every 100 ms, and a picture taken is the file's bytes.
 */
class CameraView private constructor(context: Context, private var listener: CameraEventListener?, val useFrontCamera: Boolean) :
    View(context) {
    private val handler = Handler(Looper.getMainLooper())
    private var source: File? = null
    private var started = false
    private var previewing = false
    private var sensorCallback: (() -> Unit)? = null
    private val frameTask = object : Runnable {
        override fun run() {
            if (!previewing) return
            sendFrame()
            handler.postDelayed(this, 100)
        }
    }

    fun setup() {
        source = System.getProperty("cameraview.image")?.let(::File)
    }

    fun setSensorCallback(callback: () -> Unit) { sensorCallback = callback }

    fun start() {
        if (started) return
        started = true
        CameraHelper.setReleased(false)
        listener?.onCamerasFound(if (source?.exists() == true) 1 else 0)
        listener?.zoomMaxLevel(4)
        listener?.onReady()
    }

    fun startPreview() {
        if (!started || previewing || !CameraHelper.previewConfig.needPreviewCallback) return
        previewing = true
        handler.post(frameTask)
    }

    fun stop() {
        started = false
        previewing = false
        handler.removeCallbacks(frameTask)
    }

    fun release() {
        stop()
        CameraHelper.setReleased(true)
    }

    fun destroy() {
        release()
        listener = null
    }

    fun takePicture(callback: Runnable?) {
        val file = source
        handler.post {
            if (!started || file == null || !file.exists()) {
                listener?.onPictureFailed()
                return@post
            }
            listener?.onPictureTaken()
            listener?.onPictureReady(file.readBytes())
            callback?.run()
        }
    }

    fun focusAt(x: Float, y: Float, callback: Runnable?) {
        if (!CameraHelper.tapToFocus) return
        handler.post {
            listener?.showCrossHair(x, y, true)
            callback?.run()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        listener?.onViewDimensionChange(w, h)
        sensorCallback?.invoke()
    }

    private fun sendFrame() {
        val bitmap = source?.takeIf { it.exists() }?.readBytes()?.let { BitmapFactory.decodeByteArray(it, 0, it.size) } ?: return
        val frame = bitmap.copy(Bitmap.Config.ARGB_8888, false)
        val rgba = ByteBuffer.allocate(frame.byteCount)
        frame.copyPixelsToBuffer(rgba)
        listener?.onNewPreviewFrame(null, frame.width, frame.height, ImageFormat.NV21, 0, rgba.array())
    }

    companion object {
        @JvmStatic fun getInstance(context: Context, listener: CameraEventListener, useFrontCamera: Boolean) =
            CameraView(context, listener, useFrontCamera)
    }
}
