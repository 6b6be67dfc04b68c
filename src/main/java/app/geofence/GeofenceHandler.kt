/*
 * Declares the geofence operations on a Context and SdkInstance; getModuleInfo, used by
 * GeofenceManager, comes from ModuleInfoProvider.
 */
package app.geofence

import android.content.Context
import app.model.SdkInstance
import modules.ModuleInfoProvider

interface GeofenceHandler : ModuleInfoProvider {

    fun enable(context: Context, sdkInstance: SdkInstance)

    fun disable(context: Context, sdkInstance: SdkInstance)

    fun initialise(context: Context, sdkInstance: SdkInstance)

    fun clearData(context: Context, sdkInstance: SdkInstance)
}
