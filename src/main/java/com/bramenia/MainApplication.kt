/*
 * Application that holds one React host for the whole process and runs startup in a fixed order:
 * the start metric, the base onCreate, native library setup, a delayed MoEngage setup, a_2.d(),
 * td.a_2.b, and then the post-create metric. The host is an o_2 wrapping an anonymous d_2 that
 * supplies the package list, the "index" entry module and three boolean flags. b() derives its C_2
 * from that same host. Configuration changes go to td.a_2.c after the base handler has run.
 */
package com.bramenia

import android.app.Application
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import com.facebook.react.C_2
import com.facebook.react.Q_2
import com.facebook.react.S_2
import com.facebook.react.defaults.a_2
import com.facebook.react.defaults.d_2
import com.facebook.react.m_2
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.react.z_2
import com.facebook.soloader.SoLoader
import com.moengage.core.MoEngage
import io.sentry.android.core.SentryLogcatAdapter
import io.sentry.android.core.performance.AppStartMetrics
import res.Drawables
import td.o_2

class MainApplication : Application(), z_2 {

  /**
   * This is built once when the application object is created, and a() returns it, so every caller
   * shares this one host.
   */
  private val reactNativeHost: Q_2 =
      o_2(
          this,
          object : d_2(this) {
            override fun getPackages(): List<S_2> =
                m_2(this).a()

            override fun getJSMainModuleName(): String =
                "index"

            override fun l(): Boolean =
                true

            override fun k(): Boolean? =
                true

            override fun f(): Boolean =
                false
          }
      )

  override fun a(): Q_2 = reactNativeHost

  override fun b(): C_2 =
      o_2.f.a(applicationContext, a())

  /* ---------------- LIFECYCLE ---------------- */

  override fun onCreate() {
    // This is called before super.onCreate and paired with onApplicationPostCreate at the end of
    // this method, so the measured span covers all startup work between the two calls.
    AppStartMetrics.onApplicationCreate(this)
    super.onCreate()

    initializeModules()
    td.a_2.b(this)

    AppStartMetrics.onApplicationPostCreate(this)
  }

  private fun initializeModules() {
    // This runs first, so SoLoader is set up before any later step loads native code.
    loadSoLibraries()
    initMoEngageSafely()
    initReactEntryPoint()
  }

  private fun loadSoLibraries() {
    SoLoader.init(
        this,
        OpenSourceMergedSoMapping.a
    )
  }

  private fun initMoEngageSafely() {
    try {
      // The try covers only building the builder and posting the task. The instance setup that
      // runs 100 ms later happens outside it.
      scheduleMoEngageInit(createMoEngageBuilder())
    } catch (e: Exception) {
      SentryLogcatAdapter.e(TAG, "Error initializing MoEngage: ${e.message}")
    }
  }

  private fun initReactEntryPoint() {
    a_2.d()
  }

  private fun scheduleMoEngageInit(
      builder: MoEngage.a_2
  ) {
    // Posting to the main looper from onCreate means the setup runs no sooner than 100 ms after
    // onCreate has returned.
    Handler(Looper.getMainLooper()).postDelayed(
        { initMoEngageInstance(this, builder) },
        100
    )
  }

  private fun createMoEngageBuilder(): MoEngage.a_2 {
    // The same drawable id is passed as both arguments to P9.m_2.
    val iconId = Drawables.notificationIcon
    return MoEngage.a_2(
        this,
        "YOUR_MOENGAGE_APP_ID",
        N9.a_2.DATA_CENTER_3,
    ).b(
        P9.m_2(
            iconId,
            iconId
        )
    )
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    td.a_2.c(
        this,
        newConfig
    )
  }

  companion object {

    private const val TAG =
        "MainApplication"

    private fun initMoEngageInstance(
        application: MainApplication,
        builder: MoEngage.a_2
    ) {
      Cc.o_2.d(
          application.applicationContext,
          builder
      )
    }
  }
}
