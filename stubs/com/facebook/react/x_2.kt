// Stand-in for React Native's ReactActivityDelegate (a host program that can't be had here).
package com.facebook.react

import android.app.Activity
import android.os.Bundle

/** Creates the root view of the main component and sets it as the activity's content. */
open class x_2(val activity: Activity, val mainComponentName: String?) {
  var reactRootView: ReactRootView? = null
    private set

  open fun onCreate(savedInstanceState: Bundle?) {
    val name = mainComponentName ?: return
    val host = (activity.application as z_2).a()
    reactRootView = ReactRootView(activity).also {
      it.startReactApplication(host.getReactInstanceManager(), name)
      activity.setContentView(it)
    }
  }
}
