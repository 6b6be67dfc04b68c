/*
 * Styles the NFC reader fragment's skip and retry buttons through the shared UI config provider,
 * then sets each one VISIBLE or GONE from the fragment's status code, the enableSkip flag and the
 * fragment config. Visibility is worked out once per call, so update must run again after
 * statusCode changes.
 */
package co.belrabex.hyperkyc

import android.view.View
import co.belrabex.hyperkyc.ui.nfc.NFCReaderFragment

internal class ButtonVisibilityUpdater(
    private val fragment: NFCReaderFragment,
    private val enableSkip: Boolean
) {
    
    fun update() {
        fragment.binding.let { binding ->
            UIConfigProvider.instance.customiseSecondaryButton(binding.btnSkip)
            UIConfigProvider.instance.customisePrimaryButton(binding.btnRetry)
            
            // In status 120 retry is never offered and skip ignores the config
            binding.btnSkip.visibility = if (fragment.statusCode == 120) {
                if (enableSkip) View.VISIBLE else View.GONE
            } else {
                if (enableSkip && fragment.config().showSkipButton) View.VISIBLE else View.GONE
            }
            
            // Outside status 120, retry shows only when enableSkip is true, and showSkipButton
            // plays no part here.
            binding.btnRetry.visibility = if (fragment.statusCode == 120) {
                View.GONE
            } else {
                if (enableSkip) View.VISIBLE else View.GONE
            }
        }
    }
}
