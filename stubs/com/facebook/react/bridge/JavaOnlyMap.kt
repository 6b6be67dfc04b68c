// Stand-in for React Native's JavaOnlyMap (a host program that can't be had here).
package com.facebook.react.bridge

/** A bridge map held in Java; nested maps are JavaOnlyMaps. */
class JavaOnlyMap(private val entries: MutableMap<String, Any?> = LinkedHashMap()) : WritableMap {
  override fun hasKey(name: String) = entries.containsKey(name)

  override fun getString(name: String) = entries[name] as String?

  override fun getDouble(name: String) = (entries[name] as Number).toDouble()

  override fun getMap(name: String) = entries[name] as ReadableMap?

  override fun toHashMap(): HashMap<String, Any?> =
      HashMap(entries.mapValues { (_, v) -> if (v is ReadableMap) v.toHashMap() else v })

  override fun putBoolean(key: String, value: Boolean) { entries[key] = value }

  override fun putNull(key: String) { entries[key] = null }

  override fun putString(key: String, value: String?) { entries[key] = value }

  override fun toString() = entries.toString()
}
