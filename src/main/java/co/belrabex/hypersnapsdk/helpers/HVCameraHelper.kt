package co.belrabex.hypersnapsdk.helpers

import android.content.Context
import cameraengine.CameraHelper
import co.belrabex.hypersnapsdk.HyperPreviewConfig

object HVCameraHelper {
    /**
     * Sets up the camera engine: preview frames on, resolution as asked. The facing reaches the
     * engine through CameraView.getInstance.
     */
    @JvmStatic fun enableCameraParameters(context: Context, useBackCamera: Boolean, highResolution: Boolean) {
        CameraHelper.setPreviewConfig(HyperPreviewConfig(needPreviewCallback = true, highResolution = highResolution))
    }
}
