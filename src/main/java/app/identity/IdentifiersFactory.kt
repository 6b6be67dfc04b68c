/*
 * Builds the identifier object that a user sync sends, leaving out each key whose input is null.
 * buildIdentifiersFromState reads the uid and identities from a stored user state and never adds
 * attributes.
 */
package app.identity

import app.payload.PayloadConverter
import app.user.UserStateData
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** The user identifiers a sync sends: uid, identities and, when given, attributes. */
object IdentifiersFactory {
    fun buildIdentifiers(userId: String?, uniqueId: Map<String, String>?, userAttributes: Map<String, Any?>?): JsonObject =
        buildJsonObject {
            // A null id gives no "uid" key at all, rather than a JSON null.
            userId?.let { put("uid", it) }
            uniqueId?.let { put("identities", PayloadConverter.convert(it)) }
            userAttributes?.let { put("attributes", PayloadConverter.convert(it)) }
        }

    fun buildIdentifiersFromState(userState: UserStateData): JsonObject =
        buildIdentifiers(userState.attributes.getString("uid"), userState.attributes.getMap("identities"), null)
}
