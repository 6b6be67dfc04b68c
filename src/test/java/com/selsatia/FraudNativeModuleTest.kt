/*
 * Drives the app's fraud native module the way JavaScript does. It starts MainActivity, takes the
 * module from the React context by name, initialises it with a credential and an environment name,
 * and settles each promise into a CompletableFuture while waitFor pumps the main looper. A local
 * risk server records submitted bodies, analytics events and webhook signals. Device state is set
 * through Robolectric shadows before a submit, and the SDK's internal device data holder is read
 * afterwards to see what was collected.
 */
package com.selsatia

import android.app.admin.DevicePolicyManager
import android.content.Intent
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.provider.Settings
import android.telephony.TelephonyManager
import com.bramenia.MainActivity
import com.bramenia.MainApplication
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import com.renvelia.base.Environment
import com.renvelia.devicefingerprint.BureauAPIInternal
import com.renvelia.riskserver.RiskServer
import java.util.concurrent.CompletableFuture
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.renvelia.devicefingerprint.waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowWifiInfo

@RunWith(RobolectricTestRunner::class)
class FraudNativeModuleTest {
  private val app = RuntimeEnvironment.getApplication() as MainApplication
  /**
   * A new server for every test, closed again in stop().
   */
  private val server = RiskServer.start()

  @After
  fun stop() = server.close()

  /** JS's side of a promise: what it settles to. */
  private fun call(block: (Promise) -> Unit): Any? {
    val settled = CompletableFuture<Any?>()
    block(object : Promise {
      override fun resolve(value: Any?) { settled.complete(value) }
      // A rejection settles to the text "code: message", so callers can compare it like any
      // resolved value.
      override fun reject(code: String, message: String?, throwable: Throwable?) { settled.complete("$code: $message") }
    })
    waitFor { settled.isDone }
    // If the 20-second waitFor ran out, getNow yields "unsettled", so an assertion fails on a
    // readable value instead of hanging.
    return settled.getNow("unsettled")
  }

  /** Starts the app, takes "FraudNativeModule" from its React host as JS does, and initialises it. */
  private fun fraud(env: String = "sandbox"): FraudNativeModule {
    // Builds the activity from the real launch intent, and setup() takes it through create, start
    // and resume.
    Robolectric.buildActivity(MainActivity::class.java, Intent(app.packageManager.getLaunchIntentForPackage(app.packageName))).setup()
    val fraud = app.a().getReactInstanceManager().currentReactContext.getNativeModule("FraudNativeModule") as FraudNativeModule
    fraud.initDeviceIntelligence("cred-1", env)
    return fraud
  }

  /** RN events emitted to JS so far, by name. */
  private fun events(): List<String> = synchronized(app.a().getReactInstanceManager().currentReactContext.jsCalls) {
    app.a().getReactInstanceManager().currentReactContext.jsCalls.map { it.second[0] as String }
  }

  @Test
  fun initAndSessionDataAreStoredAndReadBack() {
    val fraud = fraud("staging")
    assertEquals(true, call(fraud::isInitialized))
    // The "staging" name passed at init is expected to end up as ENV_SANDBOX.
    assertEquals(Environment.ENV_SANDBOX, BureauAPIInternal.instance!!.getBureauConfig().environment)
    fraud.setUserId("user-42")
    fraud.setFlow("checkout")
    fraud.setMetaInfo(JavaOnlyMap(mutableMapOf("plan" to "gold", "seats" to 3.0)))
    assertEquals("user-42", call(fraud::getUserId))
    assertEquals("checkout", BureauAPIInternal.sessionStore.flow)
    // Meta info values are stored as strings, so the number 3.0 is read back as the text "3.0".
    assertEquals(mapOf("plan" to "gold", "seats" to "3.0"), BureauAPIInternal.instance!!.deviceDataHolder.clientMetaInfo_)
  }

  @Test
  fun submitCollectsTheDeviceEncryptsAndPostsToTheRiskServer() {
    val fraud = fraud()
    fraud.setUserId("user-42")
    shadowOf(app.getSystemService(DevicePolicyManager::class.java))
        .setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE)
    val wifi = ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("lab-net"); shadowOf(it).setRssi(-48) }
    shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(wifi)
    // Operator "40410" splits into MCC "404", its first three digits, and MNC "10", the rest.
    shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkOperator("40410")
    shadowOf(app.getSystemService(LocationManager::class.java)).apply {
      setProviderEnabled(LocationManager.GPS_PROVIDER, false)
      setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
    }
    ShadowBuild.setModel("SM-S908E")  // a model that emulator profiles copy
    Settings.Global.putInt(app.contentResolver, Settings.Global.ADB_ENABLED, 1)
    app.sendStickyBroadcast(Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true))
    val reply = (call(fraud::submitDeviceIntelligence) as ReadableMap).toHashMap()
    assertTrue(reply.keys.containsAll(listOf("message", "eventId", "insights")))
    val body = server.received.single()
    assertTrue(listOf("payload", "eaKey", "eaIV").all { body[it].asString.isNotEmpty() })
    // the plaintext that was signed and encrypted: the pass's fields from the device
    val sent = BureauAPIInternal.instance!!.deviceDataHolder
    assertEquals(DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE, sent.encryptionStatus_)
    // The SSID comes back wrapped in double quotes, the way WifiInfo reports it.
    assertEquals(listOf("\"lab-net\"", -48), sent.wifiInfoParameters.let { listOf(it.SSID, it.RSSI) })
    assertEquals(listOf("404", "10"), sent.telecomBaseStationInfo_.let { listOf(it.mcc_, it.mnc_) })
    assertEquals(listOf(false, true), sent.metaData!!.let { listOf(it.gpsEnabled, it.networkEnabled) })
    assertEquals(true, sent.isEmulator_)
    assertEquals(true, sent.isAdbEnabled_)
    waitFor { server.events.isNotEmpty() }
    assertTrue(server.events.isNotEmpty())  // the SDK's analytics reached the server too
  }

  @Test
  fun submitWithoutUserIdSettlesWithTheError() {
    val reply = (call(fraud()::submitDeviceIntelligence) as ReadableMap).toHashMap()
    assertTrue((reply["message"] as String).startsWith("Fingerprint failed"))  // user id under 3 characters
    // The failure happens before anything is posted, so the server received no body.
    assertTrue(server.received.isEmpty())
  }

  @Test
  fun instantMonitoringEmitsEachPolledSignalOnce() {
    val fraud = fraud()
    // The frequency is in milliseconds. 600 ms of waiting spans about 12 polls at 50 ms, yet each
    // signal must be emitted exactly once.
    assertEquals("ENABLE_SUCCESS", call { fraud.enableRiskMonitoring(JavaOnlyMap(mutableMapOf("mode" to "instant", "frequency" to 50.0)), it) })
    waitFor(600)
    for (signal in listOf("onVPNStatusChanged", "onDebuggerStatusChanged", "onHookingStatusChanged")) {
      assertEquals(signal, 1, events().count { it == signal })
    }
  }

  @Test
  fun continuousMonitoringPollsAndPostsToTheWebhookUntilDisabled() {
    val fraud = fraud()
    val options = mutableMapOf<String, Any?>("frequency" to 400.0, "webHookUrl" to server.webhookUrl)
    assertEquals("ENABLE_SUCCESS", call { fraud.enableRiskMonitoring(JavaOnlyMap(options), it) })
    // With a 400 ms interval, three debugger events mean at least three polls, and a webhook
    // signal must also have reached the server.
    val polledAndPosted = { events().count { it == "onDebuggerStatusChanged" } >= 3 && server.signals.isNotEmpty() }
    waitFor(done = polledAndPosted)
    assertTrue(polledAndPosted())
    assertEquals("DISABLE_SUCCESS", call(fraud::disableRiskMonitoring))
    // After disabling, 200 ms lets a poll already under way finish; the following 1000 ms, more
    // than two 400 ms intervals, must add no events.
    waitFor(200)
    val before = events().size
    waitFor(1000)  // more than two intervals
    assertEquals(before, events().size)
  }
}
