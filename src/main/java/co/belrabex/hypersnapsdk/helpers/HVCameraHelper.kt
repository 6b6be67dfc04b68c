package co.belrabex.hypersnapsdk.helpers

import android.content.Context
import cameraengine.CameraHelper
import co.belrabex.hypersnapsdk.HyperPreviewConfig
import co.belrabex.hypersnapsdk.utils.AppConstants

object HVCameraHelper {
    /** Sets up the camera engine for the chosen camera: preview frames on, resolution as asked. */
    @JvmStatic fun enableCameraParameters(context: Context, useBackCamera: Boolean, highResolution: Boolean) {
        AppConstants.cameraType = if (useBackCamera) "back" else "front"
        CameraHelper.setPreviewConfig(HyperPreviewConfig(needPreviewCallback = true, highResolution = highResolution))
    }
}
