// Stand-in for MoEngage's SDK entry point and its builder (MoEngage isn't served).
package com.moengage.core

import android.app.Application

/** The configuration that the app initialises the SDK with. */
class MoEngage private constructor(val builder: a_2) {

  /** The builder: app id, data centre and notification metadata. */
  class a_2(val application: Application, val appId: String, val dataCenter: N9.a_2) {
    init {
      // The SDK follows the app's activities from the moment the app hands it its Application, so
      // the in-app module knows the activity in front even when the init itself comes later.
      com.moengage.inapp.internal.d_2.a.register(application)
    }

    var notificationConfig: P9.m_2? = null
      private set

    fun b(config: P9.m_2): a_2 = apply { notificationConfig = config }

    fun a(): MoEngage = MoEngage(this)
  }
}
