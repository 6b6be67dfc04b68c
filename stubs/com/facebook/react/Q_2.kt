// Stand-in for React Native's ReactNativeHost (a host program that can't be had here): no JS engine.
package com.facebook.react

import android.app.Application

/** Holds the packages of the app and the instance manager built from them. */
abstract class Q_2 protected constructor(val application: Application) {
  private var instanceManager: ReactInstanceManager? = null

  abstract fun getPackages(): List<S_2>

  abstract fun getJSMainModuleName(): String

  /** Whether developer support is on. */
  abstract fun f(): Boolean

  @Synchronized
  open fun getReactInstanceManager(): ReactInstanceManager =
      instanceManager ?: ReactInstanceManager(application, getPackages()).also { instanceManager = it }
}
