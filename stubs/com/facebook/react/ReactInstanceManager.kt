// Stand-in for React Native's ReactInstanceManager (a host program that can't be had here): no JS engine.
package com.facebook.react

import android.app.Application
import com.facebook.react.bridge.ReactApplicationContext

/** Creates the React context and the native modules of every package once. */
class ReactInstanceManager(application: Application, packages: List<S_2>) : C_2 {
  override val currentReactContext: ReactApplicationContext = ReactApplicationContext(application)

  init {
    packages.flatMap { it.createNativeModules(currentReactContext) }
        .forEach { currentReactContext.addNativeModule(it) }
  }
}
