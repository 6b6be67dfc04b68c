/*
 * Back-press callback, created disabled, that logs each press and forwards it to the session SDK's
 * back-press handler.
 */
package co.belrabex.hyperkyc

import androidx.activity.OnBackPressedCallback

class BackPressCallback(
    val owner: HyperKycSession,
) : OnBackPressedCallback(false) {
    override fun handleOnBackPressed() {
        logCall(" - handleOnBackPressed() called ")

        owner.sdk.bridge.BackPressHandler().onSDKBackPress()
    }
}
