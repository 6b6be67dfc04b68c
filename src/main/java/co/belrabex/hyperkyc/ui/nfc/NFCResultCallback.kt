/*
 * Copies the card reader's outcome into the fragment's fields. A read sends its data on, while an
 * error marks the status "error" and shows the failure.
 */
package co.belrabex.hyperkyc.ui.nfc

import co.belrabex.hyperkyc.CardDisconnectedAction
import org.json.JSONObject

/** Receives the card reader's outcome for [fragment]. */
class NFCResultCallback(private val fragment: NFCReaderFragment) {

    fun onResult(data: JSONObject) {
        fragment.readData = data
        fragment.status = "success"
        fragment.nfcVM.updateFlow()
        fragment.sendResult(data)
    }

    fun onError(code: Int, message: String) {
        fragment.readError = message
        fragment.errorCode = code
        fragment.errorMessage = message
        fragment.status = "error"
        fragment.updateStatus(code, message)
        // Attempts start at -1. The third failure makes readAttempt 2, and 2+1<3 is false, so the
        // buttons stay hidden.
        fragment.showButtons(fragment.shouldShowDialog(code))
    }

    fun onCardDisconnected() = CardDisconnectedAction(fragment.uiScope(), fragment).invoke()
}
