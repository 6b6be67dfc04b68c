/*
 * Exposes hooks for test assets, SDK mode and context that hold no state. Each method writes a
 * debug log under TAG and does nothing else besides returning a fixed value, so setters keep
 * nothing and call order has no effect.
 */
package co.belrabex.hypersnapsdk.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap

@SuppressLint("StaticFieldLeak")
object TestUtils {
    const val TAG = "TestUtils"

    fun setCameraPreviewAsset(cameraPreviewAsset: String) {
        HVLogUtils.d(TAG, "setCameraPreviewAsset called with $cameraPreviewAsset")
    }

    fun getCameraPreviewAsset(): Bitmap? {
        HVLogUtils.d(TAG, "getCameraPreviewAsset called")
        // Always null, whatever setCameraPreviewAsset was given earlier.
        return null
    }

    fun setImageAnalyzerAsset(imageAnalyzerAsset: String) {
        HVLogUtils.d(TAG, "setImageAnalyzerAsset called with $imageAnalyzerAsset")
    }

    fun getImageAnalyzerAsset(): Bitmap? {
        HVLogUtils.d(TAG, "getImageAnalyzerAsset called")
        return null
    }

    fun getSDKMode(): String {
        HVLogUtils.d(TAG, "getSDKMode called")
        // Fixed value that nothing set through this object can change.
        return "prod"
    }

    fun setContext(context: Context) {
        HVLogUtils.d(TAG, "setContext called")
    }

    fun clearContext() {
        HVLogUtils.d(TAG, "clearContext called")
    }

}
