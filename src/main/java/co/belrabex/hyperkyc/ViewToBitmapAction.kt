/*
 * Runs captureBitmap on the view and session recorder inside runSuspending.
 */
package co.belrabex.hyperkyc

import android.view.View

internal class ViewToBitmapAction(private val view: View, private val recorder: HVSessionRecorder) {
    suspend operator fun invoke() {
        runSuspending {
            captureBitmap(view, recorder)
        }
    }
}
