package com.selsatia

import android.content.Intent
import com.bramenia.MainActivity
import com.bramenia.MainApplication
import com.facebook.react.bridge.Promise
import com.renvelia.base.Environment
import com.renvelia.devicefingerprint.BureauAPIInternal
import com.renvelia.riskserver.RiskServer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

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
    fun get(): Any? = value.get(20, TimeUnit.SECONDS)
  }

  /** Starts the app and takes "FraudNativeModule" from its React host, as JS does. */
  private fun fraud(): FraudNativeModule {
    Robolectric.buildActivity(MainActivity::class.java, Intent(app.packageManager.getLaunchIntentForPackage(app.packageName))).setup()
    return app.a().getReactInstanceManager().currentReactContext.getNativeModule("FraudNativeModule") as FraudNativeModule
  }

  private fun call(block: (Promise) -> Unit) = Settled().also(block).get()

  @Test
  fun initThroughRegisteredModule() {
    val fraud = fraud()
    fraud.initDeviceIntelligence("cred-1", "production")
    assertEquals(true, call(fraud::isInitialized))
    assertEquals(Environment.ENV_PRODUCTION, BureauAPIInternal.instance!!.getBureauConfig().environment)
    // The injection stopped at DataMonitoring (see below): the user id calls end in the unset logger.
    fraud.setUserId("user-42")
    assertEquals("", BureauAPIInternal.sessionStore.userId)
    assertNull(call(fraud::getUserId))
  }

  @Test
  fun unknownEnvironmentFallsBackToSandbox() {
    val fraud = fraud()
    fraud.initDeviceIntelligence("cred-1", "staging")
    assertEquals(Environment.ENV_SANDBOX, BureauAPIInternal.instance!!.getBureauConfig().environment)
  }

  @Test
  fun submitStopsWhereTheGraphStopped() {
    // DataMonitoring asks for its connectivity service by a hidden name, whose placeholder names no
    // service: injection stops there, and the submit's first use of the logger throws.
    RiskServer.start().use { server ->
      val fraud = fraud()
      fraud.initDeviceIntelligence("cred-1", "sandbox")
      fraud.setUserId("user-42")
      val promise = Settled()
      assertThrows(UninitializedPropertyAccessException::class.java) { fraud.submitDeviceIntelligence(promise) }
      assertFalse(promise.value.isDone)
      assertTrue(server.received.isEmpty())
    }
  }
}
