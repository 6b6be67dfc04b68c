/*
 * Activity that returns "main" from C0, builds its x_2 from that name through b_2 and m_2, and
 * applies Styles.bootTheme before the base onCreate runs.
 */
package com.bramenia

import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.defaults.a_2
import com.facebook.react.defaults.b_2
import com.facebook.react.x_2
import com.zoontek.rnbootsplash.d_2
import res.Styles
import td.m_2

class MainActivity : ReactActivity() {

  override fun C0(): String = "main"

  override fun B0(): x_2 =
      m_2(this, true, b_2(this, C0(), a_2.a()))

  override fun onCreate(savedInstanceState: Bundle?) {
    d_2.a(this, Styles.bootTheme)
    // The superclass receives null instead of savedInstanceState, so no saved state is handed to
    // it.
    super.onCreate(null)
  }
}
