// Stand-in for React Native's ReactPackage (a host program that can't be had here).
package com.facebook.react

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

/** A set of native modules that the host creates when the React instance starts. */
interface S_2 {
  fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule>
}
