// Stand-in for React Native's Promise (a host program that can't be had here).
package com.facebook.react.bridge

/** The JS promise a @ReactMethod settles; the JS side implements it. */
interface Promise {
  fun resolve(value: Any?)

  fun reject(code: String, message: String?, throwable: Throwable?)
}
