/*
 * Builds kotlinx.serialization JsonObject payloads for test in-app campaigns from the model types.
 * A batch payload nests one object per event in list order. Each event object nests a
 * current-state object whose context entries keep their order. buildTestMetaPayload passes its
 * values through PayloadConverter.convert, while the session payload puts the raw fields.
 */
package app.inapp.sync

import app.inapp.model.CurrentState
import app.inapp.model.TestInAppBatch
import app.inapp.model.TestInAppEvent
import app.inapp.model.TestInAppMeta
import app.payload.PayloadConverter
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/**
 * campaign_path_android is added only when campaignPath is non-null, so the key is absent rather
 * than null when there is no path.
 */
fun buildTestBatchPayload(testInAppBatch: TestInAppBatch): JsonObject {
    return buildJsonObject {
        put("campaignId", testInAppBatch.campaignId)
        put("moe_cid_attr", testInAppBatch.moeCidAttr)
        put("events", buildEventsArray(testInAppBatch.events))
        testInAppBatch.campaignPath?.let { put("campaign_path_android", it) }
    }
}

fun buildCurrentStatePayload(currentState: CurrentState): JsonObject {
    return buildJsonObject {
        put("screenName", currentState.screenName)
        putJsonArray("context") {
            currentState.context.forEach {
                this.add(it)
            }
        }
    }
}

/**
 * Uses different keys than buildTestMetaSessionPayload (test_cid instead of campaignId) and
 * carries only the campaign id and version.
 */
fun buildTestMetaPayload(testInAppMeta: TestInAppMeta): JsonObject {
    return buildJsonObject {
        put("test_cid", PayloadConverter.convert(testInAppMeta.campaignId))
        put(
            "test_inapp_version",
            PayloadConverter.convert(testInAppMeta.testInAppVersion)
        )
    }
}

fun buildTestEventPayload(testInAppEvent: TestInAppEvent): JsonObject {
    return buildJsonObject {
        put("name", testInAppEvent.name)
        put("currentState", buildCurrentStatePayload(testInAppEvent.currentState))
        put("timestamp", testInAppEvent.timestamp)
        // The attributes go through PayloadConverter.convert rather than a direct put, so their
        // JSON form depends on that converter.
        put("attributes", PayloadConverter.convert(testInAppEvent.attributes))
    }
}

private fun buildEventsArray(events: List<TestInAppEvent>): JsonArray {
    return buildJsonArray {
        events.forEach {
            add(buildTestEventPayload(it))
        }
    }
}

fun buildTestMetaSessionPayload(meta: TestInAppMeta): JsonObject {
    return buildJsonObject {
        put("campaignId", meta.campaignId)
        put("moe_cid_attr", meta.moeCidAttr)
        put("test_inapp_version", meta.testInAppVersion)
        put("session_start_time", meta.sessionStartTime)
    }
}
