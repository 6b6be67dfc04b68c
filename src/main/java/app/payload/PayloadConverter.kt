/*
 * Converts values recursively into kotlinx JSON elements, so org.json data and plain collections
 * can go into kotlinx payloads. Each nested value passes through the same branches as the outer
 * one.
 */
package app.payload

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.json.JSONArray
import org.json.JSONObject

/** Turns plain values (strings, numbers, maps, lists, org.json values) into JSON elements. */
object PayloadConverter {
    /**
     * Branch order matters here. JsonElement is checked before Map and Iterable because a
     * JsonObject is a Map and a JsonArray is a List, and either would otherwise be rebuilt. Map
     * keys become strings through toString. Any unlisted type becomes a JSON string of its
     * toString.
     */
    fun convert(value: Any?): JsonElement = when (value) {
        // Both Kotlin null and org.json's NULL marker become JSON null.
        null, JSONObject.NULL -> JsonNull
        is JsonElement -> value
        is String -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to convert(it.value) })
        is Iterable<*> -> JsonArray(value.map { convert(it) })
        is Array<*> -> JsonArray(value.map { convert(it) })
        is JSONObject -> JsonObject(value.keys().asSequence().associateWith { convert(value.get(it)) })
        is JSONArray -> JsonArray((0 until value.length()).map { convert(value.get(it)) })
        else -> JsonPrimitive(value.toString())
    }

    /** As [convert], but a value that can't be converted gives JSON null. */
    fun toJsonValueSafe(value: Any?): JsonElement = try {
        convert(value)
    } catch (e: Exception) {
        // One bad nested value turns the whole result into null, not just that entry.
        JsonNull
    }
}
