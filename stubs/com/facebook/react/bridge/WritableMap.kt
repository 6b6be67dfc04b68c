// Stand-in for React Native's WritableMap (a host program that can't be had here).
package com.facebook.react.bridge

/** A map that native code fills to send to JS. */
interface WritableMap : ReadableMap {
  fun putBoolean(key: String, value: Boolean)

  fun putNull(key: String)

  fun putString(key: String, value: String?)
}
