// Stand-in for React Native's ReactActivity (a host program that can't be had here).
package com.facebook.react

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** An activity whose content is the React root of [C0], created by the delegate of [B0]. */
abstract class ReactActivity : AppCompatActivity() {
  val reactDelegate: x_2 by lazy { B0() }

  /** The name of the main component. */
  protected open fun C0(): String? = null

  /** Creates the activity delegate. */
  protected open fun B0(): x_2 = x_2(this, C0())

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    reactDelegate.onCreate(savedInstanceState)
  }
}
