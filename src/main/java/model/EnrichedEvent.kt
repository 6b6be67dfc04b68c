package model

import org.json.JSONObject

/** A tracked event with its attributes, as a trigger path records it. */
class EnrichedEvent(val name: String, val attributes: JSONObject)
