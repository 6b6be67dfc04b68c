package co.belrabex.hypersnapsdk.utils

object AppConstants {
    const val ZOOM_FACTOR_BACK_CAM = 1.0f
    const val ZOOM_FACTOR_FRONT_CAM = 1.2f
    /** Camera hardware level and type, as the camera engine reports them. */
    @JvmField var cameraLevel: String = "legacy"
    @JvmField var cameraType: String = "camera1"
}
