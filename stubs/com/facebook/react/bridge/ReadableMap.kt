// Stand-in for React Native's ReadableMap (a host program that can't be had here).
package com.facebook.react.bridge

/** A map that crossed the bridge from JS (numbers arrive as Double). */
interface ReadableMap {
  fun hasKey(name: String): Boolean

  fun getString(name: String): String?

  fun getDouble(name: String): Double

  fun getMap(name: String): ReadableMap?

  fun toHashMap(): HashMap<String, Any?>
}
