package co.belrabex.hyperkyc.ui.models

/** The loading screen's state. */
sealed class LoadingUIState {
    object Idle : LoadingUIState()
    /** The workflow's finish requests run. */
    object Processing : LoadingUIState()
}
