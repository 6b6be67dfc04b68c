package co.belrabex.hyperkyc

/**
 * Suspends until startStatement returns; requireContext throws if the fragment is detached.
 */
suspend fun VideoStatementFragment.StartStatementCoroutine() {
    videoStatementVM.startStatement(requireContext(),facePreview)
}
