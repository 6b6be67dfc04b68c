package com.selsatia

import android.content.Intent
import android.os.Looper
import com.bramenia.MainActivity
import com.bramenia.MainApplication
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.renvelia.riskserver.RiskServer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FraudNativeModuleTest {
  private val app = RuntimeEnvironment.getApplication() as MainApplication

  /** JS's side of a promise: what it settles to. */
  private class Settled : Promise {
    val value = CompletableFuture<Any?>()
    override fun resolve(value: Any?) { this.value.complete(value) }
    override fun reject(code: String, message: String?, throwable: Throwable?) {
      value.completeExceptionally(throwable ?: Exception("$code: $message"))
    }
  }

  /** Settles [block]'s promise while the main looper runs. */
  private fun call(block: (Promise) -> Unit): Any? {
    val promise = Settled().also(block)
    val end = System.currentTimeMillis() + 20_000
    while (!promise.value.isDone && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
    }
    return promise.value.get(0, TimeUnit.SECONDS)
  }

  /** Starts the app, takes "FraudNativeModule" from its React host as JS does, and initialises it. */
  private fun fraud(): FraudNativeModule {
    Robolectric.buildActivity(MainActivity::class.java, Intent(app.packageManager.getLaunchIntentForPackage(app.packageName))).setup()
    val fraud = app.a().getReactInstanceManager().currentReactContext.getNativeModule("FraudNativeModule") as FraudNativeModule
    fraud.initDeviceIntelligence("cred-1", "sandbox")
    return fraud
  }

  @Test
  fun initAndUserData() {
    val fraud = fraud()
    assertEquals(true, call(fraud::isInitialized))
    fraud.setUserId("user-42")
    fraud.setFlow("checkout")
    fraud.setMetaInfo(JavaOnlyMap(mutableMapOf("plan" to "gold")))
    println(call(fraud::getUserId))
  }

  @Test
  fun submitReachesRiskServer() {
    RiskServer.start().use { server ->
      val fraud = fraud()
      fraud.setUserId("user-42")
      val result = call(fraud::submitDeviceIntelligence)
      println(result)
      println(server.received)
    }
  }
}
