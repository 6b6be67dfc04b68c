// Stand-in for MoEngage's SDK entry point and its builder (MoEngage isn't served).
package com.moengage.core

import android.app.Application

/** The configuration that the app initialises the SDK with. */
class MoEngage private constructor(val builder: a_2) {

  /** The builder: app id, data centre and notification metadata. */
  class a_2(val application: Application, val appId: String, val dataCenter: N9.a_2) {
    var notificationConfig: P9.m_2? = null
      private set

    fun b(config: P9.m_2): a_2 = apply { notificationConfig = config }

    fun a(): MoEngage = MoEngage(this)
  }
}
