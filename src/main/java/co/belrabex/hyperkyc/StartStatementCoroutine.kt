package co.belrabex.hyperkyc

/**
 * Suspends until startStatement returns; requireContext throws if the fragment is detached.
 */
suspend fun VideoStatementFragmentLogic.StartStatementCoroutine() {
    videoStatementVM.startStatement(requireContext(),facePreview)
}
