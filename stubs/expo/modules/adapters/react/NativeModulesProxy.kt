// Stand-in for Expo's NativeModulesProxy (expo-modules-core, a host program that can't be had here).
package expo.modules.adapters.react

import com.facebook.react.bridge.NativeModule
import expo.modules.kotlin.AppContext

/** The React native module through which JS reaches the Expo modules: constants and calls by name. */
class NativeModulesProxy(val appContext: AppContext) : NativeModule {
  override fun getName(): String = "NativeUnimoduleProxy"

  fun getConstants(moduleName: String): Map<String, Any?> = appContext.constants(moduleName)

  fun callMethod(moduleName: String, methodName: String, args: List<Any?>): Any? =
      appContext.callFunction(moduleName, methodName, args)
}
