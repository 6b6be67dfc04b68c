// Stand-in for React Native's DeviceEventManagerModule (a host program that can't be had here).
package com.facebook.react.modules.core

import com.facebook.react.bridge.JavaScriptModule

class DeviceEventManagerModule {
  /** JS's device event emitter. */
  interface RCTDeviceEventEmitter : JavaScriptModule {
    fun emit(eventName: String, data: Any?)
  }
}
