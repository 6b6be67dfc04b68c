// Stand-in for the camera engine's settings helper (a device library that can't be had here).
package cameraengine

import co.belrabex.hypersnapsdk.HyperPreviewConfig

/** Camera settings shared by the engine's views, and whether the camera has been released. */
object CameraHelper {
    @JvmStatic var previewConfig = HyperPreviewConfig()
        private set
    @JvmStatic var continuousFocus = false
        private set
    @JvmStatic var tapToFocus = false
        private set
    @JvmStatic var zoomFactor = 1f
        private set
    @Volatile private var released = true

    @JvmStatic fun setPreviewConfig(config: HyperPreviewConfig) { previewConfig = config }
    @JvmStatic fun setContinuousFocus(enabled: Boolean) { continuousFocus = enabled }
    @JvmStatic fun setTapToFocus(enabled: Boolean) { tapToFocus = enabled }
    @JvmStatic fun setZoomFactor(factor: Float) { zoomFactor = factor }
    @JvmStatic fun setZoomEnabled(enabled: Boolean) { if (!enabled) zoomFactor = 1f }
    @JvmStatic fun isCameraReleased() = released
    internal fun setReleased(value: Boolean) { released = value }
}
