/*
 * Pins three device-signal rules against Robolectric shadows. Each test asserts the signal is
 * false on the default emulated device, changes device state through a shadow, a broadcast or a
 * system setting, and then asserts the signal turns true. The VPN rule reads the active network's
 * capabilities, and the adb rule needs both the global setting and a connected USB state. The
 * bootloader rule reads the verified-boot system property.
 */
package com.renvelia.devicefingerprint

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings
import com.renvelia.devicefingerprint.datacollectors.AdbCollector
import com.renvelia.devicefingerprint.datacollectors.BootloaderChecker
import com.renvelia.devicefingerprint.datacollectors.NetworkCollector
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSystemProperties

@RunWith(RobolectricTestRunner::class)
class SignalRulesTest {
  private val app = RuntimeEnvironment.getApplication()

  @Test
  fun vpnIsTheActiveNetworkCarryingAVpnTransport() {
    assertFalse(NetworkCollector(app).isVpnConnected())
    val cm = app.getSystemService(ConnectivityManager::class.java)!!
    val caps = ShadowNetworkCapabilities.newInstance()
    shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_VPN)
    // The VPN capabilities are attached to activeNetwork specifically, so the collector is
    // expected to consult the active network.
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    assertTrue(NetworkCollector(app).isVpnConnected())
  }

  @Test
  fun adbCountsOnlyWithUsbDebuggingOnAndAHostConnected() {
    val adb = AdbCollector(app.contentResolver, app)
    // The sticky USB_STATE broadcast with connected=true is in place first, and the next assertion
    // shows it is not enough by itself.
    app.sendStickyBroadcast(Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true))
    assertFalse(adb.isAdbEnabled())
    Settings.Global.putInt(app.contentResolver, Settings.Global.ADB_ENABLED, 1)
    assertTrue(adb.isAdbEnabled())
  }

  @Test
  fun bootloaderIsUnlockedInTheOrangeVerifiedBootState() {
    assertFalse(BootloaderChecker.isBootloaderUnlocked())
    // override changes only what SystemProperties returns for this key inside the test process.
    ShadowSystemProperties.override("ro.boot.verifiedbootstate", "orange")
    assertTrue(BootloaderChecker.isBootloaderUnlocked())
  }
}
