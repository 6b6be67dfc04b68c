package device

import app.model.SdkInstance

/** The instance's device helper; the core only builds it (on first use). */
internal class DeviceHelper(private val sdkInstance: SdkInstance)
