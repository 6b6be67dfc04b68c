package co.belrabex.hypersnapsdk.components.camera.model

/** The face preview's camera: which one, the circle's diameter in pixels, sizes and zoom. */
data class HVCamConfig(
    val useBackCamera: Boolean = false,
    val diameter: Int = 600,
    val previewMegaPixel: Float = 0.3f,
    val pictureMegaPixel: Float = 2f,
    val shouldZoomPreview: Boolean = false
)
