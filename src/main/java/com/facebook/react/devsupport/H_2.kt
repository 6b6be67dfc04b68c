package com.facebook.react.devsupport

import com.facebook.soloader.SoLoader

/** Helper to ensure that the native DevSupport library is loaded. */
internal object H_2 {
  @Volatile private var b = false

  /**
   * Synchronized, so concurrent callers load the library at most once. The flag is set only after
   * loading returns, so a failed load is tried again.
   */
  @JvmStatic
  @Synchronized
  fun a() {
    if (b) {
      return
    }

    SoLoader.loadLibrary("react_devsupportjni")
    b = true
  }
}
