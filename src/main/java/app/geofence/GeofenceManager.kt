/*
 * Forwards geofence lifecycle calls to an optional GeofenceHandler implementation that is created
 * by reflection when this object is first initialised. If that fails, every forwarding call does
 * nothing and getModuleInfo returns an empty list, so callers never need to check whether the
 * module is present.
 */
package app.geofence

import android.content.Context
import app.logging.Logger
import models.ModuleInfo
import app.model.SdkInstance

object GeofenceManager {

    private var handler: GeofenceHandler? = null

    init {
        loadHandler()
    }

    private fun loadHandler() {
        try {
            // Any Throwable here, including a missing class, a failed constructor or a failed
            // cast, leaves handler null and is only logged.
            handler =
                Class.forName("com.moengage.geofence.internal.GeofenceHandlerImpl").newInstance() as GeofenceHandler
        } catch (e: Throwable) {
            Logger.print(3) {
                "Core_GeoManager loadHandler() :  Geofence module not found."
            }
        }
    }

    fun initialise(context: Context, sdkInstance: SdkInstance) {
        handler?.initialise(context, sdkInstance)
    }

    fun enable(context: Context, sdkInstance: SdkInstance) {
        handler?.enable(context, sdkInstance)
    }

    fun disable(context: Context, sdkInstance: SdkInstance) {
        handler?.disable(context, sdkInstance)
    }

    fun clearData(context: Context, sdkInstance: SdkInstance) {
        handler?.clearData(context, sdkInstance)
    }

    fun getModuleInfo(): List<ModuleInfo> {
        return handler?.getModuleInfo() ?: emptyList()
    }
}
