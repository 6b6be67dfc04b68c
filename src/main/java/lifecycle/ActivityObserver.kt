/*
 * Listens to activity lifecycle callbacks and passes only starts and stops to the session tracker;
 * the other callbacks do nothing.
 */
package lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.model.SdkInstance
import utils.currentMillis

/** Hands each started activity to the session tracker. */
internal class ActivityObserver(
    private val sdkInstance: SdkInstance,
    private val sessionTracker: SessionTracker
) : Application.ActivityLifecycleCallbacks {
    override fun onActivityStarted(activity: Activity) {
        // A failure in session handling is logged at level 1 and not thrown, so it does not reach
        // the framework's callback.
        try {
            sessionTracker.onActivityStart(activity)
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "Core_ActivityObserver onActivityStarted() : " }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    /**
     * Every stop, not just the last one, records now as the last active time; the next start
     * measures inactivity from it.
     */
    override fun onActivityStopped(activity: Activity) = sessionTracker.onAppBackground(currentMillis())
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
