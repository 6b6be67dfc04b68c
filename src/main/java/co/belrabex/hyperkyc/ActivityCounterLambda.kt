package co.belrabex.hyperkyc

import android.app.Activity
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity

/**
 * Lambda that decrements the activity counter and calls onDone when it reaches zero.
 */
internal class ActivityCounterLambda(private val activity: HKWebCoreActivity) : (Activity) -> Unit {
    override fun invoke(finishedActivity: Activity) {
        // Pre-decrement: onDone fires only on the call that brings the count to exactly zero,
        // after isOnDoneCalled is set.
        if (--activity.activityCount == 0) {
            activity.isOnDoneCalled = true
            activity.onDone(WebCoreDoneAction)
        }
    }
}
