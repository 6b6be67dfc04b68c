// Stand-in for the PackageList that React Native's autolinking generates for this app.
package com.facebook.react

import android.app.Application
import com.selsatia.FraudPackage
import expo.modules.ExpoModulesPackage

/** This app's React Native packages. */
class m_2(private val application: Application) {
  constructor(host: Q_2) : this(host.application)

  fun a(): List<S_2> = listOf(ExpoModulesPackage(), FraudPackage())
}
