package co.belrabex.hyperkyc

import android.util.Base64
import org.json.JSONObject

// Reads the "appId" claim from the token's payload part; null if the token can't be parsed
internal fun String.parseAppId(): Any? {
    return runCatching {
        // The payload is the second dot-separated part. A token with fewer than two parts throws
        // here and the result is null.
        val accessToken = this.split(".")
        val decodedAccessToken = Base64.decode(
            accessToken[1],
            Base64.URL_SAFE
        ).toString(Charsets.UTF_8)
        JSONObject(decodedAccessToken).get("appId")
    }.getOrNull()
}
