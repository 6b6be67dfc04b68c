/*
 * Handles a lost NFC card by recording connection error 122 on the reader fragment, telling its
 * view model and updating its status. It then either shows the buttons again on the UI scope or
 * sends a null result, depending on shouldShowDialog.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.ui.nfc.NFCReaderFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class CardDisconnectedAction(private val scope: CoroutineScope, private val fragment: NFCReaderFragment) {
    operator fun invoke() {
        // Throws if the scope was cancelled, so a cancelled job never changes the fragment.
        scope.ensureActive()
        if (FragmentChecks.isAttached(fragment).not()) return

        fragment.errorMessage = fragment.getString(R.string.hk_error_connection)
        fragment.errorCode = 122
        fragment.nfcVM.onCardDisconnected()
        fragment.status = "error"
        fragment.updateStatus(fragment.errorCode, fragment.errorMessage ?: "")

        if (fragment.shouldShowDialog(fragment.errorCode)) {
            // Attachment is checked again before touching views.
            if (fragment.view != null && FragmentChecks.isAttached(fragment)) {
                fragment.uiScope().launch { ButtonVisibilityUpdater(fragment, true).update() }
            }
        } else {
            fragment.sendResult(null as JSONObject?)
        }
    }
}
