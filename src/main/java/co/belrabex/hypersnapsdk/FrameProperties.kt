package co.belrabex.hypersnapsdk

/** One camera preview frame with the view and camera it came from. */
class FrameProperties(
    val width: Int,
    val height: Int,
    val cameraViewWidth: Int,
    val cameraViewHeight: Int,
    val timing: Long,
    val format: Int,
    val rotation: Int,
    val yuvData: ByteArray?,
    val rgbData: ByteArray,
    val referenceSdkCardsBBox: List<Int>?,
    val isFrontCamera: Boolean,
    val isBarcode: Boolean,
)
