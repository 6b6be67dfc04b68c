/*
 * Converts an EnrichedEvent to and from JSON under the keys enrichedEventName and
 * enrichedEventAttribute. A null event becomes an empty object, and an object without the name key
 * becomes null again.
 */
package storage

import org.json.JSONObject
import model.EnrichedEvent

internal object EnrichedEventJson {
    fun enrichedEventToJson(event: EnrichedEvent?): JSONObject {
        return if (event == null) {
            JSONObject()
        } else {
            JSONObject()
                .put("enrichedEventName", event.name)
                .put("enrichedEventAttribute", event.attributes)
        }
    }

    fun enrichedEventFromJson(event: JSONObject): EnrichedEvent? {
        return if (event.has("enrichedEventName")) {
            val name = event.getString("enrichedEventName")
            // Missing or non-object attributes default to an empty JSONObject.
            val attributes = event.optJSONObject("enrichedEventAttribute") ?: JSONObject()
            EnrichedEvent(name, attributes)
        } else {
            null
        }
    }
}
