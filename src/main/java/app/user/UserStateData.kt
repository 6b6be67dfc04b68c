package app.user

/** The user's identifiers at a point in time: uid and identities. */
class UserStateData(val attributes: UserStateAttributes)

class UserStateAttributes(private val uid: String?, private val identities: Map<String, String>?) {
    fun getString(key: String): String? = if (key == "uid") uid else null

    fun getMap(key: String): Map<String, String>? = if (key == "identities") identities else null

    override fun toString() = "uid=$uid, identities=$identities"
}
