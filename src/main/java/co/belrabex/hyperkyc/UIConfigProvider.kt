package co.belrabex.hyperkyc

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
import com.google.android.material.button.MaterialButton
import co.belrabex.hyperkyc.data.models.HyperKycConfig
import co.belrabex.hypersnapsdk.HyperSnapSDK
import co.belrabex.hypersnapsdk.objects.HVError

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
            val image = File(picture.fullImageUri!!)
            val reply = faceState.url?.let { url ->
                val body = JSONObject().put("transactionId", version).put("image", Base64.encodeToString(image.readBytes(), Base64.NO_WRAP))
                NetworkRepo.customApiCall(url, "post", emptyMap(), body.toString()).getOrThrow()
            }
            val response = HVResponse(attemptsCount = 1, statusCode = reply?.code ?: 200, imageUri = image.path,
                responseBody = reply?.use { it.body?.string() })
            return suspendCancellableCoroutine {
                FaceCaptureResultHandler(context, false, faceState.allowedStatusCodes, "face", it).onResult(null, response)
            }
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
    }
}
