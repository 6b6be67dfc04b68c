package co.belrabex.hyperkyc

/**
 * Suspends until runStatement returns; requireContext throws if the fragment is detached.
 */
suspend fun VideoStatementFragmentLogic.StartStatementCoroutine() {
    videoStatementVM.runStatement(requireContext(),facePreview)
}
