// Stand-in for React Native's ReactRootView (a host program that can't be had here): no JS engine renders into it.
package com.facebook.react

import android.content.Context
import android.widget.FrameLayout

/** The view that hosts one React application by its registered name. */
class ReactRootView(context: Context) : FrameLayout(context) {
  var jsModuleName: String? = null
    private set

  fun startReactApplication(instanceManager: C_2, moduleName: String) {
    jsModuleName = moduleName
    contentDescription = moduleName
  }
}
