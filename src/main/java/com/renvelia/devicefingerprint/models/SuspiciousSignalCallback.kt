package com.renvelia.devicefingerprint.models

/** Receives each risk signal that monitoring finds, as on (true) or off (false). */
interface SuspiciousSignalCallback {
    fun onADBConnectedStatusChanged(status: Boolean)
    fun onADBEnabledStatusChanged(status: Boolean)
    fun onAppCloningDetected(status: Boolean)
    fun onBootLoaderUnlocked(status: Boolean)
    fun onDebuggerStatusChanged(status: Boolean)
    fun onDeveloperModeStatusChanged(status: Boolean)
    fun onDeviceRooted(status: Boolean)
    fun onHookingStatusChanged(status: Boolean)
    fun onMockGpsStatusChanged(status: Boolean)
    fun onPackageDebuggable(status: Boolean)
    fun onVPNStatusChanged(status: Boolean)
}
