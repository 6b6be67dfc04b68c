// Stand-in for the ExpoModulesPackageList that Expo's autolinking generates for this app.
package expo.modules

import app.wellavio.WellaVioModule
import expo.modules.kotlin.modules.Module

/** This app's Expo modules. */
object ExpoModulesPackageList {
  @JvmStatic fun getModulesList(): List<Class<out Module>> = listOf(WellaVioModule::class.java)
}
