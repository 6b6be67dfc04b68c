package com.renvelia.devicefingerprint.models.devicedataholder

import com.renvelia.base.models.ApponomicsAppInfo

/**
 * The device data sent on submit: the session's user id, flow and session id, the client's meta
 * info, and what the collectors found.
 */
open class DeviceDataHolder(
    var userId_: String? = null,
    var flow_: String? = null,
    var sessionId_: String? = null,
    var clientMetaInfo_: Map<String, String>? = null,
    var appInstallerSource: String? = null,
    var mediaDrmId_: MediaDrmId? = null,
    var isAdbEnabled_: Boolean? = null,
    var appSetId: AppSetId? = null,
    var packageManagerInfo_: PackageManagerInfo? = null,
    var apponomicsData: List<ApponomicsAppInfo>? = null,
    var advertisingID_: String? = null,
    var locationInfo_: LocationInfo? = null,
    var androidId_: String? = null,
    var brand_: String? = null,
    var model_: String? = null,
    var osVersion_: String? = null,
    var isRooted_: Boolean? = null,
    var isEmulator_: Boolean? = null,
    var isDebuggable_: Boolean? = null,
    var installedPackages_: List<String>? = null,
) {
    /** Whether the GPS and network location providers are on, and the client section. */
    internal var metaData: MetaData? = null

    fun setClientMetaInfo(clientMetaInfo: Map<String, String>) {
        clientMetaInfo_ = clientMetaInfo
    }
}
