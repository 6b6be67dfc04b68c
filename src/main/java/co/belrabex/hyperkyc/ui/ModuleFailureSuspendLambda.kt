package co.belrabex.hyperkyc.ui

// Body of the coroutine launched from HKMainActivity.handleModuleFailure
private suspend fun HKMainActivity.moduleFailureSuspendLambda(block: suspend () -> Unit) = block()
