package co.belrabex.hyperkyc

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import com.google.android.material.button.MaterialButton
import co.belrabex.hyperkyc.data.models.HyperKycConfig
import co.belrabex.hypersnapsdk.HyperSnapSDK
import co.belrabex.hypersnapsdk.objects.HVError
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hypersnapsdk.QRScanner
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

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

    companion object {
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
