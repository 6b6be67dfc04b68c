package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.utils.stateHandler.HKStateData
import co.belrabex.hypersnapsdk.objects.HVError
import kotlinx.coroutines.CoroutineScope
import logging.AppLogger
import org.json.JSONObject

class RetrieveStateCoroutine(
    private val handler: LowMemoryStateHandler,
    private val moduleId: String
) {
    /**
     * Reads the saved [HKStateData] for [moduleId], clears the handler's storage and
     * returns the stored [JSONObject].
     *
     * @throws HVErrorException when the saved state carries an [HVError]
     */
    suspend operator fun invoke(scope: CoroutineScope): JSONObject {
        val calledLogger = AppLogger.getInstance()
        if (!LogLineWriter.appendAndLog(
                StringBuilder().append(createLogTag(scope)).append(" - "),
                "retrieveState: called for ${JSONObject::class.java.canonicalName} with moduleId=[$moduleId]",
                " ",
                calledLogger,
                AppLogger.Level.DEBUG
            )
        ) {
            if (isInternalDebugApp()) createLogTag(scope)
        }

        val stateFile = handler.getStateFile(moduleId)
        // A missing file goes to throwOnRetrievalFailure before any read is tried.
        if (!stateFile.exists()) handler.throwOnRetrievalFailure()

        // An unreadable or malformed file gives null here instead of throwing.
        val stateData = runCatching {
            handler.gson.fromJson(stateFile.readText(), HKStateData::class.java)
        }.getOrNull()

        val dataLogger = AppLogger.getInstance()
        if (!LogLineWriter.appendAndLog(
                StringBuilder().append(createLogTag(scope)).append(" - "),
                "retrieveState: hvData from file: $stateData",
                " ",
                dataLogger,
                AppLogger.Level.DEBUG
            )
        ) {
            if (isInternalDebugApp()) createLogTag(scope)
        }

        // A failure here is logged and treated as a null result.
        val json: JSONObject? = runCatching { stateData?.component3() }
            .onFailure {
                val errorLogger = AppLogger.getInstance()
                LogErrorAppender.appendAndLog(
                    StringBuilder().append(createLogTag(scope)).append(" - ")
                        .append("retrieveState: Unable to parse JSON for ${JSONObject::class.simpleName}. File: ${stateFile.name}")
                        .append(' '),
                    it.localizedMessage?.let { message -> "\n$message" } ?: "",
                    errorLogger,
                    AppLogger.Level.ERROR
                )
                if (isInternalDebugApp()) createLogTag(scope)
            }
            .getOrNull()

        // Storage is cleared before both the hvError check and the null check, so every path past
        // this line clears it.
        handler.clearStorage()

        // A saved hvError wins over the JSON, even when the JSON was read.
        stateData?.hvError?.let { throw HVErrorException(it, stateData.hvResponse) }
        // A null result, from missing or unparsable state, goes to throwOnRetrievalFailure.
        return json ?: handler.throwOnRetrievalFailure()
    }
}
