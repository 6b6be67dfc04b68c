/*
 * Only initialise has an effect here: it appends the SDK instance's id to the companion list, so a
 * test sees every initialisation in order, repeats included. The enable, disable and clearData
 * calls do nothing, and getModuleInfo reports a single enabled geofence entry.
 */
package com.moengage.geofence.internal

import android.content.Context
import app.geofence.GeofenceHandler
import app.model.SdkInstance
import models.ModuleInfo

/** The host's part: the geofence module an app adds, which GeofenceManager loads by name. */
class GeofenceHandlerImpl : GeofenceHandler {
    override fun initialise(context: Context, sdkInstance: SdkInstance) { initialised += sdkInstance.instanceInfo.instanceId }
    override fun enable(context: Context, sdkInstance: SdkInstance) {}
    override fun disable(context: Context, sdkInstance: SdkInstance) {}
    override fun clearData(context: Context, sdkInstance: SdkInstance) {}
    override fun getModuleInfo() = listOf(ModuleInfo("geofence", "1.0.0", true))

    /**
     * Shared by all handler instances for the life of the process, so ids recorded by earlier
     * tests remain in the list.
     */
    companion object { val initialised = mutableListOf<String>() }
}
