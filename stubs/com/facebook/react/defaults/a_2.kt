// Stand-in for React Native's DefaultNewArchitectureEntryPoint (a host program that can't be had here).
package com.facebook.react.defaults

/** The new architecture's entry point. */
object a_2 {
  /** Whether Fabric is on. */
  @JvmStatic fun a(): Boolean = loaded

  var loaded = false
    private set

  /** Loads the entry point. */
  @JvmStatic
  fun d() {
    loaded = true
  }
}
