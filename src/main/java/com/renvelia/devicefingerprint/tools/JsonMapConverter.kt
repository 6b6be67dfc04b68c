/*
 * Turns JSON text into nested Kotlin collections: objects become key-sorted TreeMaps and arrays
 * become ArrayLists, with the two helpers calling each other for nested values. Sorted keys make
 * re-serializing the same data give the same text whatever the input key order.
 */
package com.renvelia.devicefingerprint.tools

import java.util.ArrayList
import java.util.TreeMap

import org.json.JSONArray
import org.json.JSONObject

internal object JsonMapConverter {

    /**
     * Throws JSONException if the text is not a JSON object.
     */
    fun parseJson(json: String): TreeMap<String, Any?> {
        val root = JSONObject(json)
        return if (root != JSONObject.NULL) jsonObjectToMap(root) else TreeMap()
    }

    private fun jsonObjectToMap(jsonObject: JSONObject): TreeMap<String, Any?> {
        val result = TreeMap<String, Any?>()
        for (key in jsonObject.keys()) {
            val raw = jsonObject.get(key)
            val value = when {
                raw is JSONArray  -> toList(raw)
                raw is JSONObject -> jsonObjectToMap(raw)
                // Non-null scalars are kept as the values org.json returns, and JSON null becomes
                // Kotlin null.
                raw != JSONObject.NULL -> raw
                else -> null
            }
            result[key] = value
        }
        return result
    }

    fun toList(array: JSONArray): ArrayList<Any?> {
        val list = ArrayList<Any?>()
        for (i in 0 until array.length()) {
            val raw = array.get(i)
            val value = when {
                raw is JSONArray  -> toList(raw)
                raw is JSONObject -> jsonObjectToMap(raw)
                raw != JSONObject.NULL -> raw
                else -> null
            }
            list.add(value)
        }
        return list
    }
}
