package device

import android.content.Context
import app.model.SdkInstance

/** The instance's device handler; the core only keeps one per instance. */
internal class DeviceHandler(private val context: Context, private val sdkInstance: SdkInstance)
