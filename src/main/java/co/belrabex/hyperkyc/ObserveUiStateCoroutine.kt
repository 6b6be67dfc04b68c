/*
 * Feeds the face preview's UI state stream into the video statement fragment, updating its
 * buttons, status text, shimmer and recording fields as a face is found, lost or captured.
 * observeUiState collects the preview's uiStateFlow with a collector built by FaceStateCollector.
 * That collector dispatches each state to handleFaceState, which branches on the state type and
 * then on the fragment's recordingState. The fragment's fields are shared, mutable state: the
 * collector writes isRecording, faceMissing, elapsedTicks, isCaptured and fullImageUri, which the
 * fragment reads elsewhere.
 */
package co.belrabex.hyperkyc

import android.view.View

import co.belrabex.hypersnapsdk.components.camera.HVFacePreview
import co.belrabex.hypersnapsdk.components.camera.model.FaceStateUIFlow

import co.belrabex.hyperkyc.VideoStatementV2Fragment.RecordingState

import coroutines.Scope
import coroutines.checkActive
import flows.StreamCollector
import flows.asStream

class ObserveUiStateCoroutine(
    private val fragment: VideoStatementV2Fragment,
    private val preview: HVFacePreview
) {
    suspend fun observeUiState(scope: Scope) {
        scope.checkActive()
        asStream(preview.uiStateFlow).collect(FaceStateCollector(fragment, preview))
    }

    /**
     * Builds the collector around the given fragment and preview, which are passed in as
     * parameters and shadow the class properties of the same names.
     */
    fun FaceStateCollector(
        fragment: VideoStatementV2Fragment,
        preview: HVFacePreview
    ) = object : StreamCollector<FaceStateUIFlow> {
        override suspend fun emit(state: FaceStateUIFlow) = handleFaceState(state)

        private fun handleFaceState(state: FaceStateUIFlow) {
            when (state) {
                is FaceStateUIFlow.Detected -> {
                    // Each face state first stops any running shimmer, then starts a new one on
                    // the view that suits that state.
                    fragment.shimmerHelper.stopShimmer()
                    val binding = fragment.binding
                    binding.statusText.text = fragment.faceFoundText
                    when (fragment.recordingState) {
                        RecordingState.PRE_RECORDING -> {
                            // Before recording starts, finding a face enables the primary button.
                            // An alpha of 255 makes its background fully opaque, against 102
                            // (about 40%) when no face is found.
                            binding.btnPrimary.setOnClickListener { onActionClick(fragment, it) }
                            binding.btnPrimary.isClickable = true
                            binding.btnPrimary.background.alpha = 255
                            fragment.shimmerHelper.applyShimmer(binding.btnPrimary, fragment.isReady())
                        }
                        RecordingState.RECORDING -> {
                            // While recording, a detected face clears the missing flag and sets
                            // elapsedTicks back to zero. The status text is dimmed to 0.4 alpha so
                            // the help text stands out.
                            fragment.isRecording = true
                            fragment.faceMissing = false
                            fragment.elapsedTicks = 0
                            fragment.shimmerHelper.applyShimmer(binding.statementHelpText, fragment.isReady())
                            binding.statusText.alpha = 0.4f
                            // A picture is requested only until a FaceCapture state with a URI
                            // marks the fragment as captured, so repeated detections do not
                            // trigger repeated captures.
                            if (!fragment.isCaptured) preview.clickPicture()
                        }
                        else -> {}
                    }
                }
                is FaceStateUIFlow.NotDetected -> {
                    fragment.shimmerHelper.stopShimmer()
                    val binding = fragment.binding
                    binding.statusText.text = fragment.faceNotFoundText
                    when (fragment.recordingState) {
                        RecordingState.PRE_RECORDING -> {
                            // Removing the listener and disabling clicks together keeps recording
                            // from being toggled while no face is visible.
                            binding.btnPrimary.setOnClickListener(null)
                            binding.btnPrimary.isClickable = false
                            binding.btnPrimary.background.alpha = 102
                        }
                        RecordingState.RECORDING -> {
                            // During recording a lost face only sets the faceMissing flag, and the
                            // status text returns to full opacity.
                            fragment.faceMissing = true
                            binding.statusText.alpha = 1.0f
                        }
                        else -> {}
                    }
                    // Unlike the Detected branch, the shimmer goes on the status text whatever the
                    // recording state is.
                    fragment.shimmerHelper.applyShimmer(binding.statusText, fragment.isReady())
                }
                is FaceStateUIFlow.FaceCapture -> {
                    // A capture without a full image URI is ignored, so isCaptured stays false and
                    // the next detection during recording asks for a picture again.
                    if (state.fullImageUri != null) {
                        fragment.isCaptured = true
                        fragment.fullImageUri = state.fullImageUri
                    }
                }
                else -> {}
            }
        }

        // The view argument is ignored; a click only toggles recording on the fragment.
        private fun onActionClick(fragment: VideoStatementV2Fragment, view: View) {
            fragment.toggleRecording()
        }
    }
}
