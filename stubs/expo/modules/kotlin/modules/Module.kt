// Stand-in for Expo's Module (expo-modules-core, a host program that can't be had here).
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext

/** A native module: its [definition] names it and lists its constants and functions. */
abstract class Module {
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinitionData
}
