/*
 * Counts calls on the held web activity and may run its success check.
 */
package co.belrabex.hyperkyc

import android.app.Activity

import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity

class ActivityResumeLambda(val activity: HKWebCoreActivity) :
    (Activity) -> Unit {
    override fun invoke(it: Activity) {
        // Needs a zero count and a set flag; the flag is then cleared.
        if (activity.numResumed == 0 && activity.resumed == true) {
            activity.resumed = false
            activity.navigateToSuccessIfTasksDone(MapResultHandler)
        }

        activity.numResumed += 1
    }
}
