package analytics

import org.json.JSONObject

/** An event's attributes; a non-interactive event does not count as user activity. */
class EventProperties {
    val attributes = JSONObject()
    var isInteractive = true
        private set

    fun addAttribute(name: String, value: Any) = apply { attributes.put(name, value) }

    fun setNonInteractive() = apply { isInteractive = false }
}
