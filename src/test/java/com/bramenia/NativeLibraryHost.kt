package com.bramenia

import com.facebook.soloader.SoLoader
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * The host's part: Robolectric gives the app no native library folder, so SoLoader is put in its
 * test mode before the application is created; the app's own SoLoader.init then returns early.
 */
class NativeLibraryHost : TestEnvironmentLifecyclePlugin {
  override fun onSetupApplicationState() {
    SoLoader.setInTestMode()
  }
}
