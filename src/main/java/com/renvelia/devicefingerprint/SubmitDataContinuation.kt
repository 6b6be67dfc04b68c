package com.renvelia.devicefingerprint

import android.location.Location
import android.util.Log
import com.renvelia.base.ErrorModuleResponse
import com.renvelia.base.ModuleResult
import com.renvelia.base.ModuleResult.ModuleResultError
import com.renvelia.base.ModuleResult.ModuleResultSuccess
import com.renvelia.base.models.ApponomicsAppInfo
import com.renvelia.devicefingerprint.models.PayLoadCallback
import com.renvelia.devicefingerprint.models.devicedataholder.AppSetId
import com.renvelia.devicefingerprint.models.devicedataholder.LocationInfo
import com.renvelia.devicefingerprint.models.devicedataholder.MediaDrmId
import com.renvelia.devicefingerprint.models.devicedataholder.PackageManagerInfo
import com.renvelia.devicefingerprint.tools.CrashReporter
import com.renvelia.devicefingerprint.tools.DataCallback
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release`
import kotlinx.coroutines.joinAll

/**
 * Runs six collectors at once, fills deviceDataHolder, gathers module results, sends the payload,
 * and then re-reads location to compare it with what was sent.
 */
internal suspend fun BureauAPIInternal.runSubmitDeviceData(callback: DataCallback?, payLoadCallback: PayLoadCallback?) {
    // These locals are written inside the launched tasks and read only after joinAll returns, so
    // every assignment has finished before it is used.
    var mediaDrmId: MediaDrmId? = null
    var isAdbEnabledValue = false
    var appSetId = AppSetId()
    var packageManagerInfo = PackageManagerInfo()
    var locationInfo = LocationInfo()

    // joinAll suspends until all six tasks complete. Each task times only its own call.
    joinAll(
        ioDispatcher.launch {
            // Fill the device data holder
            val initTime = System.currentTimeMillis()
            dataCollectionManager.collectDeviceData(deviceDataHolder)
            sdkInitMs = System.currentTimeMillis() - initTime
        },
        ioDispatcher.launch {
            // Collect MediaDrm ID
            val mediaDrmTime = System.currentTimeMillis()
            mediaDrmId = dataCollectionManager.mediaDrmId
            dataReadyMs = System.currentTimeMillis() - mediaDrmTime
        },
        ioDispatcher.launch {
            // Collect ADB status
            val isAdbEnabledTime = System.currentTimeMillis()
            isAdbEnabledValue = dataCollectionManager.isAdbEnabled(true)
            collectMs = System.currentTimeMillis() - isAdbEnabledTime
        },
        ioDispatcher.launch {
            // Collect App Set Id
            val appSetIdTime = System.currentTimeMillis()
            appSetId = dataCollectionManager.getAppSetId()
            encryptMs = System.currentTimeMillis() - appSetIdTime
        },
        ioDispatcher.launch {
            // Collect package manager info
            val packageManagerInfoTime = System.currentTimeMillis()
            packageManagerInfo = dataCollectionManager.packageManagerInfo
            submitMs = System.currentTimeMillis() - packageManagerInfoTime
        },
        ioDispatcher.launch {
            val locationInfoTime = System.currentTimeMillis()
            locationInfo = dataCollectionManager.getLocationInfo()
            totalMs = System.currentTimeMillis() - locationInfoTime
        }
    )

    deviceDataHolder.appInstallerSource = dataCollectionManager.installerSource
    deviceDataHolder.mediaDrmId_ = mediaDrmId
    deviceDataHolder.isAdbEnabled_ = isAdbEnabledValue
    deviceDataHolder.appSetId = appSetId
    deviceDataHolder.userId_ = BureauAPIInternal.sessionStore.userId
    deviceDataHolder.flow_ = BureauAPIInternal.sessionStore.flow
    deviceDataHolder.sessionId_ = BureauAPIInternal.sessionStore.sessionId
    deviceDataHolder.packageManagerInfo_ = packageManagerInfo

 // get data from all registered modules
    if (BureauAPIInternal.modules.isNotEmpty()) {
        for (module in BureauAPIInternal.modules.values) {
            // Starts as an error, so a module whose submit throws is still logged as failed below.
            var moduleData: ModuleResult = ModuleResultError(
                ErrorModuleResponse(
                    module.javaClass.simpleName,
                    `Deobfuscator$devicefingerprint$Release`.getString(-6847448875796243214L)
                )
            )

            // Catching Throwable keeps one failing module from stopping the loop or the payload
            // send.
            try {
                moduleData = module.submit(application.applicationContext)
            } catch (t: Throwable) {
                CrashReporter.report(t)
            }

            if (moduleData is ModuleResultSuccess<*>) {
                // for the matching module, add its app info list to the device data holder
                if (module.javaClass.simpleName == `Deobfuscator$devicefingerprint$Release`.getString(-6847449069069771534L)) {
                    val appInfoData = moduleData.response.data
                    // The response data is untyped. Only ApponomicsAppInfo elements are kept. Data
                    // that is not a list leaves apponomicsData unchanged.
                    if (appInfoData is List<*>) {
                        deviceDataHolder.apponomicsData =
                            appInfoData.mapNotNull { it as? ApponomicsAppInfo }
                    }
                }
            } else if (moduleData is ModuleResultError) {
                Log.w(
                    `Deobfuscator$devicefingerprint$Release`.getString(-6847449142084215566L),
                    "error in module ${moduleData.error.moduleName} with message ${moduleData.error.errorMessage}"
                )
            }
        }
    } else {
        Log.w(
            `Deobfuscator$devicefingerprint$Release`.getString(-6847449219393626894L),
            `Deobfuscator$devicefingerprint$Release`.getString(-6847449296703038222L)
        )
    }

    deviceDataHolder.advertisingID_ = dataCollectionManager.advertisingId
    deviceDataHolder.locationInfo_ = locationInfo

    // The payload goes out before the location re-check, so the re-check cannot delay or change
    // what was submitted.
    submitDeviceData(
        callback,
        payLoadCallback
    )

    // Any failure in the re-check is reported and not rethrown, because the payload has already
    // been sent.
    try {
        val locationInfoTime = System.currentTimeMillis()
        val testLocationInfo = dataCollectionManager.getTestLocationInfo()
        val completionTimeInMs = System.currentTimeMillis() - locationInfoTime
        val initialLocation = Location(`Deobfuscator$devicefingerprint$Release`.getString(-6847449369717482254L)).apply {
            // Missing or unparsable coordinates become 0.0. A missing fix compared with a real one
            // therefore gives a large distance.
            latitude =
                deviceDataHolder.locationInfo_?.currentLocation_?.latitude_?.toDoubleOrNull() ?: 0.0
            longitude =
                deviceDataHolder.locationInfo_?.currentLocation_?.longitude_?.toDoubleOrNull()
                    ?: 0.0
        }
        // A null mock flag counts as false.
        val initialMockStatus = (deviceDataHolder.locationInfo_?.isMockGPS_ == true)

        val finalLocation = Location(`Deobfuscator$devicefingerprint$Release`.getString(-6847449378307416846L)).apply {
            latitude = testLocationInfo?.currentLocation_?.latitude_?.toDoubleOrNull() ?: 0.0
            longitude = testLocationInfo?.currentLocation_?.longitude_?.toDoubleOrNull() ?: 0.0
        }
        val finalMockStatus = (testLocationInfo?.isMockGPS_ == true)

        // A null location serializes to JSON null, so asJsonObject throws and the catch skips the
        // event.
        val oldLocationInfo =
            JsonParser.parseString(gson.toJson(testLocationInfo)).asJsonObject
        val newLocationInfo =
            JsonParser.parseString(gson.toJson(deviceDataHolder.locationInfo_)).asJsonObject

        // distanceTo is in metres. For example, a latitude shift of 0.005° is about 556 m, which
        // exceeds 500 and logs the event. Any change in mock status also logs it.
        if (initialLocation.distanceTo(finalLocation) > 500 ||
            initialMockStatus != finalMockStatus
        ) {
            analyticsLogger.logEvent(
                `Deobfuscator$devicefingerprint$Release`.getString(-6847449386897351438L),
                JsonObject().apply {
                    addProperty(
                        `Deobfuscator$devicefingerprint$Release`.getString(-6847449515746370318L),
                        completionTimeInMs
                    )
                    addProperty(
                        `Deobfuscator$devicefingerprint$Release`.getString(-6847449610235650830L),
                        initialLocation.distanceTo(finalLocation)
                    )
                    addProperty(
                        `Deobfuscator$devicefingerprint$Release`.getString(-6847449700429964046L),
                        initialMockStatus != finalMockStatus
                    )
                    add(`Deobfuscator$devicefingerprint$Release`.getString(-6847449807804146446L), oldLocationInfo)
                    add(`Deobfuscator$devicefingerprint$Release`.getString(-6847449880818590478L), newLocationInfo)
                }
            )
        }
    } catch (t: Throwable) {
        CrashReporter.report(t)
    }
}
