/*
 * Extension that calls stopCamera on the fragment's facePreview and returns its result.
 */
package co.belrabex.hyperkyc

suspend fun VideoStatementFragment.StopCameraCoroutine()
= facePreview.stopCamera()
