/*
 * Names the states that face detection reports for each processed frame.
 */
package co.belrabex.hypersnapsdk.helpers.face

object FaceConstants {
    enum class FaceDetectionState { FACE_DETECTED, FACE_NOT_DETECTED, FACE_TOO_CLOSE, MULTIPLE_FACES }
}
