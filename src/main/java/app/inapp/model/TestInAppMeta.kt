package app.inapp.model

import kotlinx.serialization.json.JsonObject

/** The test in-app the device was sent for: compared by value to tell a new test from the last one. */
data class TestInAppMeta(
    val campaignId: String,
    val moeCidAttr: JsonObject,
    val testInAppVersion: String,
    val sessionStartTime: Long
)

/** The screen and contexts an event happened in. */
class CurrentState(val screenName: String?, val context: Set<String>)

class TestInAppEvent(val name: String, val currentState: CurrentState, val timestamp: Long, val attributes: Map<String, Any?>)

class TestInAppBatch(
    val campaignId: String,
    val moeCidAttr: JsonObject,
    val events: List<TestInAppEvent>,
    val campaignPath: JsonObject?
)
