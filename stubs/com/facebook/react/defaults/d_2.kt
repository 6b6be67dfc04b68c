// Stand-in for React Native's DefaultReactNativeHost (a host program that can't be had here).
package com.facebook.react.defaults

import android.app.Application
import com.facebook.react.Q_2

abstract class d_2 protected constructor(application: Application) : Q_2(application) {
  /** Whether the new architecture is on. */
  protected open fun l(): Boolean = false

  /** Whether Hermes is on. */
  protected open fun k(): Boolean? = null
}
