// Stand-in for Expo's ExpoModulesPackage (expo, a host program that can't be had here).
package expo.modules

import com.facebook.react.S_2
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.adapters.react.NativeModulesProxy
import expo.modules.kotlin.AppContext

/** The React package that builds the app's Expo modules into the React context. */
class ExpoModulesPackage : S_2 {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
      listOf(NativeModulesProxy(AppContext(reactContext, ExpoModulesPackageList.getModulesList())))
}
