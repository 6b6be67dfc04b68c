package co.belrabex.hypersnapsdk.helpers.face

/** Told the detection state of each processed frame. */
interface FaceDetectionListener {
    fun setFaceDetectionState(state: FaceConstants.FaceDetectionState?)
}
