package com.renvelia.devicefingerprint.models

/** The session store: the SDK and submit session ids, the user id and the flow of this run. */
class DeviceInfo {
    private var sdkSessionId = ""
    private var debugMode = false
    private val registeredSessionIds = mutableListOf<String>()

    var sessionId: String = ""
    var userId: String = ""
    var flow: String = ""

    /** The session id of the run in progress. */
    val currentSessionId: String get() = sessionId

    fun setSdkSessionId(id: String) { sdkSessionId = id }

    fun setDebugMode(enabled: Boolean) { debugMode = enabled }

    /** Keeps each session id created for a run. */
    fun registerSessionId(id: String) { registeredSessionIds += id }

    /** Stores the flow the caller names for this session. */
    fun storeSessionId(flow: String) { this.flow = flow }
}
