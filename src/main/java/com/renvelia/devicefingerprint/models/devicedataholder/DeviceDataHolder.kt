package com.renvelia.devicefingerprint.models.devicedataholder

/** The device data sent on submit: the session's user id, flow and session id, and the client's meta info. */
open class DeviceDataHolder(
    var userId_: String? = null,
    var flow_: String? = null,
    var sessionId_: String? = null,
    var clientMetaInfo_: Map<String, String>? = null,
) {
    fun setClientMetaInfo(clientMetaInfo: Map<String, String>) {
        clientMetaInfo_ = clientMetaInfo
    }
}
