/*
 * Styles the skip and retry buttons, then sets their visibility from the fragment's requestCode,
 * its config and the visible flag; when visible is false both buttons are GONE.
 */
package co.belrabex.hyperkyc

import android.view.View
import co.belrabex.hyperkyc.ui.nfc.WebCoreNFCReaderFragment

internal class ShowButtonsCoroutine(private val fragment: WebCoreNFCReaderFragment, private val visible: Boolean) {

    fun showButtons() {
        with(fragment.binding) {
            buttons.customiseSecondaryButton(btnSkip)
            buttons.customisePrimaryButton(btnRetry)

            // With requestCode 120 skip follows visible alone; otherwise it also needs
            // config.showSkipButton.
            btnSkip.visibility = if (
                (fragment.requestCode == 120 && visible) ||
                (visible && fragment.config.showSkipButton)
            ) View.VISIBLE else View.GONE

            // Retry is never shown for requestCode 120, so that case offers only skip.
            btnRetry.visibility = if (
                fragment.requestCode != 120
                        && visible
            ) View.VISIBLE else View.GONE
        }
    }
}
