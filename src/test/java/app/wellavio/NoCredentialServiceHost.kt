package app.wellavio

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.shadows.ShadowServiceManager

/**
 * The host's part: a device with no credential service or provider. Robolectric's stand-in for the
 * "credential" system service never answers, so it is taken away before the application starts and
 * androidx.credentials finds no provider, as on such a device.
 */
class NoCredentialServiceHost : TestEnvironmentLifecyclePlugin {
  override fun onSetupApplicationState() {
    ShadowServiceManager.setServiceAvailability("credential", false)
  }
}
