package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.utils.stateHandler.HKStateData
import kotlinx.coroutines.coroutineScope
import logging.Logger

// Restores the doc data saved for the given module from its state file.
internal suspend fun retrieveStateContinuation(
    handler: LowMemoryStateHandler,
    moduleId: String
): HyperKycData.DocData = coroutineScope {
    logDebug("retrieveState: called for ${HyperKycData.DocData::class.java.canonicalName} with moduleId=[$moduleId]")
    val file = handler.getStateFile(moduleId)
    // A missing file goes to failNoSavedState before any read.
    if (!file.exists()) {
        handler.failNoSavedState()
    }
    // An unreadable or malformed file gives null here instead of throwing.
    val hvData = runCatching {
        handler.gson.fromJson(file.readText(), HKStateData::class.java)
    }.getOrNull()
    logDebug("retrieveState: hvData from file: $hvData")

    val doc = runCatching {
        if (hvData != null) {
            val (_, hvResponse, _, _) = hvData
            // Side is left empty; startDocFlow sets it from the capture.
            hvResponse?.let { HyperKycData.DocData.from(handler.gson, "", it) }
        } else {
            null
        }
    }.onFailure { e ->
        logError(
            "retrieveState: Unable to parse JSON for ${HyperKycData.DocData::class.simpleName}. File: ${file.name}",
            e
        )
    }.getOrNull()

    // State is cleared before any rethrow, so a saved result is consumed once even when it holds
    // an error.
    handler.clearState()

    if (hvData != null) {
        val hvError = hvData.hvError
        if (hvError != null) {
            // The saved error is rethrown with its response so the caller handles it like a fresh
            // capture failure.
            throw HVErrorException(hvError, hvData.hvResponse)
        }
    }
    doc ?: handler.failNoSavedState()
}

private inline fun Any?.logError(message: String?, error: Throwable) {
    val logger = Logger.getInstance()
    val localizedMessage = error.localizedMessage
    logger.log(
        Logger.Level.ERROR,
        StringBuilder().append(logTag()).append(" - ").append(message ?: "null ").append(' ')
            .append(if (localizedMessage != null) "\n" + localizedMessage else "").toString()
    )
    val packageName = initialApplicationPackageName()
    if (isDebugLoggingEnabled() && packageName.contains("co.belrabex")) {
        // Only the tag is built here; nothing is printed.
        logTag()
    }
}
