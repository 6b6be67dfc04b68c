package co.belrabex.hyperkyc.ui.nfc

/** One step of the NFC screen: its place in the list, its state and how far it has got. */
data class NFCUIFlowModel(
    var uiState: UiState? = null,
    var counter: Int = 0,
    var status: FlowStatus? = null,
) {
    enum class UiState { Ready, Failed, Initial }

    enum class FlowStatus { Disabled, Processing, Failure }
}
