// Stand-in for MoEngage's in-app activity tracker (minified com.moengage.inapp.internal; MoEngage isn't served).
package com.moengage.inapp.internal

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/** The activity in front, as the app's activity callbacks report it. */
class d_2 {
    companion object a : Application.ActivityLifecycleCallbacks {
        @Volatile
        private var current: WeakReference<Activity>? = null
        private var registered: Application? = null

        @Synchronized
        fun register(application: Application) {
            if (registered === application) return
            registered = application
            application.registerActivityLifecycleCallbacks(this)
        }

        /** The activity in front, or null. */
        @JvmStatic
        fun L(): Activity? = current?.get()

        /** The activity in front; there must be one. */
        @JvmStatic
        fun M(): Activity = L() ?: throw IllegalStateException("No activity in front")

        override fun onActivityResumed(activity: Activity) {
            current = WeakReference(activity)
        }

        override fun onActivityPaused(activity: Activity) {
            if (L() === activity) current = null
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }
}
