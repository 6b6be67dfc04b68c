package registration

import model.DevicePreferences
import model.PushTokens

/** What a device registration sends: the app and device ids, the user's unique id, preferences and tokens. */
data class RegisterRequestData(
    val appId: String, val deviceId: String, val uniqueId: String?,
    val devicePreferences: DevicePreferences, val pushTokens: PushTokens
)
