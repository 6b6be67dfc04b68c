package co.belrabex.hypersnapsdk.helpers.face

import android.graphics.Bitmap
import co.belrabex.hypersnapsdk.FrameProperties
import co.belrabex.hypersnapsdk.objects.HVFaceConfig
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import java.nio.ByteBuffer

/** Runs ML Kit face detection on camera frames and images and reports the state of each frame. */
class MLKitFaceHelper private constructor() {
    private var detector: FaceDetector? = null
    private var viewListener: FaceViewListener? = null
    private var detectionListener: FaceDetectionListener? = null

    fun setConfig(config: HVFaceConfig, viewListener: FaceViewListener, detectionListener: FaceDetectionListener) {
        this.viewListener = viewListener
        this.detectionListener = detectionListener
    }

    private fun detector() = detector ?: FaceDetection.getClient().also { detector = it }

    fun processImage(bitmap: Bitmap): List<Face> = detector().process(InputImage.fromBitmap(bitmap, 0))

    /** Detects faces in a preview frame (RGBA bytes) and tells the listener the frame's state. */
    fun processFrame(properties: FrameProperties) {
        val bitmap = Bitmap.createBitmap(properties.width, properties.height, Bitmap.Config.ARGB_8888)
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(properties.rgbData))
        val faces = processImage(bitmap)
        // A face wider than the frame's 90 % fills the circle: the user is too close.
        val state = when {
            faces.isEmpty() -> FaceConstants.FaceDetectionState.FACE_NOT_DETECTED
            faces.size > 1 -> FaceConstants.FaceDetectionState.MULTIPLE_FACES
            faces[0].boundingBox.width() > properties.width * 0.9 -> FaceConstants.FaceDetectionState.FACE_TOO_CLOSE
            else -> FaceConstants.FaceDetectionState.FACE_DETECTED
        }
        detectionListener?.setFaceDetectionState(state)
    }

    fun destroy() {
        detector?.close()
        detector = null
        viewListener = null
        detectionListener = null
    }

    companion object {
        private val instance = MLKitFaceHelper()
        @JvmStatic fun get() = instance
    }
}
