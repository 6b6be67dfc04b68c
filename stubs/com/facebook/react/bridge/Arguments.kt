// Stand-in for React Native's Arguments (a host program that can't be had here).
package com.facebook.react.bridge

/** Builds bridge maps. */
object Arguments {
  @JvmStatic fun createMap(): WritableMap = JavaOnlyMap()

  /** A bridge map from JS-side values; nested Maps become bridge maps, numbers Doubles. */
  @JvmStatic
  fun makeNativeMap(values: Map<String, Any?>): WritableMap =
      JavaOnlyMap(values.mapValuesTo(LinkedHashMap()) { (_, v) ->
        @Suppress("UNCHECKED_CAST")
        when (v) {
          is Map<*, *> -> makeNativeMap(v as Map<String, Any?>)
          is Number -> v.toDouble()
          else -> v
        }
      })
}
