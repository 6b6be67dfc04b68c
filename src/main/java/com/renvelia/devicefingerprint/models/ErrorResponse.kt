package com.renvelia.devicefingerprint.models

/** A submit that failed: the message, its code and the session's event id. */
data class ErrorResponse(val message: String, val errorCode: String, val eventId: String)
