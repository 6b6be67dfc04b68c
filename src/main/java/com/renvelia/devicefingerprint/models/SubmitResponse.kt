package com.renvelia.devicefingerprint.models

import com.renvelia.devicefingerprint.models.devicedataholder.Insights

/** A submit the risk server accepted: its message, the session's event id and the insights, if any. */
data class SubmitResponse(val message: String, val eventId: String, val insights: Insights? = null)
