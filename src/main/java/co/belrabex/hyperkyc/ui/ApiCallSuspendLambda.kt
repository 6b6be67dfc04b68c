package co.belrabex.hyperkyc.ui

import co.belrabex.hyperkyc.ui.models.WorkflowUIState

// Body of the coroutine launched from HKMainActivity.handleCustomApiExceptions
private suspend fun HKMainActivity.apiCallSuspendLambda(
    it: WorkflowUIState.ApiCall
) {
    // Delegates to startApiFlow, always passing true as the second argument.
    startApiFlow(it, true)
}
