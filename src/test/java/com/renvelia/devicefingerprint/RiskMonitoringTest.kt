package com.renvelia.devicefingerprint

import android.os.Looper
import com.renvelia.base.Environment
import com.renvelia.base.models.BureauConfig
import com.renvelia.devicefingerprint.models.SuspiciousSignalCallback
import com.renvelia.devicefingerprint.models.SuspiciousSignalCheckMode
import com.renvelia.devicefingerprint.usecases.SuspiciousSignalsUseCase
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the SDK (the host, `RiskDeviceHost`, gives the device's services and algorithms). */
internal fun initSdk() = BureauAPI.init(BureauConfig("cred-1", Environment.ENV_SANDBOX, RuntimeEnvironment.getApplication()))

/** Runs the main looper while the SDK's IO threads work. */
internal fun waitFor(ms: Long, done: () -> Boolean = { false }) {
  val end = System.currentTimeMillis() + ms
  while (System.currentTimeMillis() < end && !done()) {
    shadowOf(Looper.getMainLooper()).idle()
    Thread.sleep(20)
  }
}

@RunWith(RobolectricTestRunner::class)
class RiskMonitoringTest {
  private val calls = ConcurrentHashMap<String, Int>()
  private fun hit(name: String) { calls.merge(name, 1, Int::plus) }
  private fun count(name: String) = calls[name] ?: 0

  private val callback = object : SuspiciousSignalCallback {
    override fun onADBConnectedStatusChanged(status: Boolean) = hit("adbConnected")
    override fun onADBEnabledStatusChanged(status: Boolean) = hit("adbEnabled")
    override fun onAppCloningDetected(status: Boolean) = hit("cloning")
    override fun onBootLoaderUnlocked(status: Boolean) = hit("bootloader")
    override fun onDebuggerStatusChanged(status: Boolean) = hit("debugger")
    override fun onDeveloperModeStatusChanged(status: Boolean) = hit("developerMode")
    override fun onDeviceRooted(status: Boolean) = hit("rooted")
    override fun onHookingStatusChanged(status: Boolean) = hit("hooking")
    override fun onMockGpsStatusChanged(status: Boolean) = hit("mockGps")
    override fun onPackageDebuggable(status: Boolean) = hit("debuggable")
    override fun onVPNStatusChanged(status: Boolean) = hit("vpn")
  }

  @Before
  fun start() = initSdk()

  /** What enableRiskMonitoring runs on the IO dispatcher. */
  private fun enable(mode: SuspiciousSignalCheckMode) = runBlocking {
    SuspiciousSignalsUseCase().check(mode, 50, null, null, callback)
  }

  @Test
  fun instantModeChecksEachPolledSignalOnce() {
    enable(SuspiciousSignalCheckMode.INSTANT)
    waitFor(600)
    for (signal in listOf("vpn", "debugger", "developerMode", "adbEnabled", "adbConnected", "hooking")) {
      assertEquals(signal, 1, count(signal))
    }
  }

  @Test
  fun continuousModePollsUntilDisableStopsEveryWatcher() {
    enable(SuspiciousSignalCheckMode.CONTINUOUS)
    waitFor(2000) { count("debugger") >= 3 && count("hooking") >= 3 }
    assertTrue(count("debugger") >= 3)
    BureauAPI.disableRiskMonitoring()
    waitFor(200)
    val before = calls.toMap()
    val monitoring = BureauAPIInternal.instance!!.monitoringManager
    monitoring.vpnFlow.tryEmit(true)
    monitoring.hookingFlow.tryEmit(true)
    waitFor(300)
    assertEquals(before, calls.toMap())
  }
}
