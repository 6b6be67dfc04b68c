package co.belrabex.hyperkyc.ui

/** Steps the workflow back one module; false when there is none to go back to. */
internal class FlowBackHandler(private val activity: HKMainActivity) {
    fun handleFlowBack(): Boolean = activity.viewModel.handleDocCaptureFlowBack()
}

internal fun HKMainActivity.flowBackHandler() = FlowBackHandler(this)
