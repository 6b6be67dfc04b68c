package json

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.json.JSONObject

/** The same object as a kotlinx JSON body. */
fun JSONObject.toJsonBody(): JsonObject = Json.parseToJsonElement(toString()).jsonObject
