package app.wellavio

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.shadows.ShadowServiceManager

/**
 * The host's part: a device without Android 14's "credential" system service (Robolectric's stand-in
 * for it never answers). It is taken away before the application starts, so androidx.credentials
 * falls back to the provider the app's manifest declares (the sign-in stand-in), as on such a device.
 */
class NoCredentialServiceHost : TestEnvironmentLifecyclePlugin {
  override fun onSetupApplicationState() {
    ShadowServiceManager.setServiceAvailability("credential", false)
  }
}
