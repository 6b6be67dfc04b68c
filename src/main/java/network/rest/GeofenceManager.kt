package network.rest

import android.content.Context
import app.model.SdkInstance

/** The instance's geofence manager; the core only keeps one per instance. */
internal class GeofenceManager(private val context: Context, private val sdkInstance: SdkInstance)
