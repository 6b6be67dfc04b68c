package co.belrabex.hyperkyc

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import co.belrabex.hyperkyc.data.network.NetworkRepo
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hypersnapsdk.components.camera.HVFacePreview
import co.belrabex.hypersnapsdk.components.camera.model.FaceStateUIFlow
import co.belrabex.hypersnapsdk.components.camera.model.HVCamConfig
import co.belrabex.hypersnapsdk.objects.HVResponse
import com.squareup.picasso.Picasso
import java.io.File
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import android.hardware.Camera
import cameraview.CameraEventListener
import cameraview.CameraView
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import com.google.android.material.button.MaterialButton
import co.belrabex.hyperkyc.data.models.HyperKycConfig
import co.belrabex.hypersnapsdk.HyperSnapSDK
import co.belrabex.hypersnapsdk.objects.HVError
import co.belrabex.hypersnapsdk.QRScanner

/** Styles the workflow's buttons from the HyperSnap UI config and starts the HyperSnap SDK. */
class UIConfigProvider private constructor() {

    private fun primaryColor(): Int? = HyperSnapSDK.getInstance().hyperSnapSDKConfig.uiConfig?.colors
        ?.animationPrimaryColor?.let { runCatching { Color.parseColor(it) }.getOrNull() }

    /** Fills [button] with the configured primary colour. */
    fun customisePrimaryButton(button: MaterialButton) {
        primaryColor()?.let { button.backgroundTintList = ColorStateList.valueOf(it) }
    }

    /** Outlines [button] in the configured primary colour and writes its text in it. */
    fun customiseSecondaryButton(button: MaterialButton) {
        primaryColor()?.let {
            button.strokeColor = ColorStateList.valueOf(it)
            button.setTextColor(it)
        }
    }

    /** Back and close icons and the branding line take the configured primary colour. */
    fun customiseBackButtonIcon(icon: ImageView) {
        primaryColor()?.let { icon.imageTintList = ColorStateList.valueOf(it) }
    }

    fun customiseCloseButtonIcon(icon: ImageView) = customiseBackButtonIcon(icon)

    fun customiseBrandingColor(text: TextView) {
        primaryColor()?.let(text::setTextColor)
    }

    /** Shows the configured client logo, or hides the logo when there is none. */
    fun customiseClientLogo(logo: ImageView) {
        val url = HyperSnapSDK.getInstance().hyperSnapSDKConfig.uiConfig?.clientLogo
        logo.visibility = if (url.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (!url.isNullOrEmpty()) Picasso.get().load(url).into(logo)
    }

    companion object {
        /**
         * HyperSnap's face capture screen: the face preview over [context] until a face is in
         * view, then its picture goes to the module's url (the answer's status code and body make
         * the response, with the picture); a status code outside the allowed ones fails with it.
         */
        @JvmStatic
        suspend fun captureFace(context: AppCompatActivity, version: String?, faceState: WorkflowUIState.FaceCapture): HVResponse {
            val content = context.requireViewById<ViewGroup>(android.R.id.content)
            val preview = HVFacePreview(context, HVCamConfig(), context.lifecycleScope).also { content.addView(it) }
            val picture = try {
                preview.uiStateFlow.first { it == FaceStateUIFlow.Detected }
                preview.clickPicture()
                preview.uiStateFlow.filterIsInstance<FaceStateUIFlow.FaceCapture>().first()
            } finally {
                preview.stopCamera()
                content.removeView(preview)
            }
            val response = send(File(picture.fullImageUri!!), faceState.url, version)
            return suspendCancellableCoroutine {
                FaceCaptureResultHandler(context, false, faceState.allowedStatusCodes, "face", it).onResult(null, response)
            }
        }

        /**
         * HyperSnap's document capture screen: the back camera over [activity] takes a picture as
         * soon as it is ready, which goes to the module's url like a face; a status code outside
         * the allowed ones fails with the response, a camera failure with error 2.
         */
        @JvmStatic
        suspend fun captureDocument(activity: AppCompatActivity, transactionId: String?, moduleConfig: WorkflowUIState.DocCapture): HVResponse {
            val content = activity.requireViewById<ViewGroup>(android.R.id.content)
            val pictureDir = File(activity.filesDir, "hv").apply { mkdirs() }
            lateinit var camera: CameraView
            val picture = try {
                suspendCancellableCoroutine { cont ->
                    camera = CameraView.getInstance(activity, object : CameraEventListener {
                        override fun onReady() = camera.takePicture(null)
                        override fun onPictureReady(pictureData: ByteArray) =
                            cont.resume(File(pictureDir, photoFilename).apply { writeBytes(pictureData) })
                        override fun onPictureFailed() = cont.resumeWithException(HVErrorException(HVError(2, "Camera failed"), null))
                        override fun getPhotoFilename() = "DOC_${System.currentTimeMillis()}.jpg"
                        override fun getPhotoDirectory() = pictureDir
                        override fun getVideoFilename() = "DOC_${System.currentTimeMillis()}.mp4"
                        override fun getAspectRatio() = 0
                        override fun isShouldCaptureHighResolutionImage() = true
                        override fun getPreviewMegapixels() = 0.3f
                        override fun getPictureMegapixels() = 2f
                    }, false)
                    content.addView(camera)
                    camera.setup()
                    camera.start()
                }
            } finally {
                camera.destroy()
                content.removeView(camera)
            }
            val response = send(picture, moduleConfig.url, transactionId)
            return suspendCancellableCoroutine {
                DocCaptureResultHandler(activity, false, moduleConfig.allowedStatusCodes, "document", it).onResult(null, response)
            }
        }

        /** Posts [image] to [url] (none: nothing to check); the answer's status code and body, with the picture. */
        private suspend fun send(image: File, url: String?, transactionId: String?): HVResponse {
            val reply = url?.let {
                val body = JSONObject().put("transactionId", transactionId).put("image", Base64.encodeToString(image.readBytes(), Base64.NO_WRAP))
                NetworkRepo.customApiCall(it, "post", emptyMap(), body.toString()).getOrThrow()
            }
            return HVResponse(attemptsCount = 1, statusCode = reply?.code ?: 200, imageUri = image.path,
                responseHeaders = reply?.headers?.toMap(), responseBody = reply?.use { it.body?.string() })
        }

        @JvmStatic
        val instance = UIConfigProvider()

        /** Starts the HyperSnap SDK with the caller's credentials; returns its error, or null. */
        @JvmStatic
        fun initSdk(context: Context, config: HyperKycConfig, useLocation: Boolean): HVError? {
            HyperSnapSDK.getInstance().hyperSnapSDKConfig.isShouldUseLocation = useLocation
            return HyperSnapSDK.init(
                context, config.appId, config.appKey, config.accessToken,
                HyperSnapSDK.HyperSnapRegion.INDIA, null
            )
        }

        /** Scans the barcode/QR code of [capture]'s module: the scanner's result, or its error as [HVErrorException]. */
        @JvmStatic
        suspend fun decode(activity: Activity, capture: WorkflowUIState.BarcodeCapture): JSONObject =
            suspendCancellableCoroutine { QRScanner.start(activity, QrScanResultHandler(activity, it)) }
    }
}
