/*
 * Sealed set of face-camera UI states; only FaceCapture carries any data.
 */
package co.belrabex.hypersnapsdk.components.camera.model

sealed class FaceStateUIFlow {
    object Detected : FaceStateUIFlow()
    object NotDetected : FaceStateUIFlow()
    /**
     * Either image URI may be null.
     */
    data class FaceCapture(val fullImageUri: String?, val cropImageUri: String?) : FaceStateUIFlow()
    object CameraClosed : FaceStateUIFlow()
}
