package com.renvelia.devicefingerprint.models

import com.google.gson.JsonObject

/** The analytics request body: one record per event. */
data class AnalyticsEvents(val records: List<EventData>)

/** One analytics record: the event name and its details. */
data class EventData(val key: String, val value: JsonObject)
