package com.renvelia

import android.content.Context
import com.renvelia.devicecrypto.DeviceCryptoProvider
import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release` as Deobfuscator
import java.security.Security
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.util.ReflectionHelpers

/**
 * The host's part for the device-risk SDK, before the application starts: the device answers its
 * connectivity service also under the name `DataMonitoring` asks for (the stand-in's placeholder),
 * and [DeviceCryptoProvider] serves the placeholder algorithm names.
 */
class RiskDeviceHost : TestEnvironmentLifecyclePlugin {
  override fun onSetupApplicationState() {
    val fetchers = ReflectionHelpers.getStaticField<MutableMap<String, Any>>(
        Class.forName("android.app.SystemServiceRegistry"), "SYSTEM_SERVICE_FETCHERS")
    fetchers[Deobfuscator.getString(-6847474632715117326L)] = fetchers[Context.CONNECTIVITY_SERVICE]!!
    DeviceCryptoProvider().let { Security.removeProvider(it.name); Security.addProvider(it) }
  }
}
