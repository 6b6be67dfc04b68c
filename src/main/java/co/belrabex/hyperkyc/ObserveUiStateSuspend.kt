package co.belrabex.hyperkyc

import co.belrabex.hypersnapsdk.components.camera.HVFacePreview
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * Collects the preview's UI state flow and hands each state to [FaceStateCollector].
 */
internal suspend fun ObserveUiStateSuspend(
    scope: CoroutineScope,
    preview: HVFacePreview,
    viewModel: VideoStatementViewModel
) {
    // Throws CancellationException if the scope is already cancelled, so no collector is attached.
    scope.ensureActive()
    preview.uiStateFlow.collect(FaceStateCollector(viewModel, preview))
}
