package com.renvelia.devicefingerprint.models

/** The monitoring statuses and one-shot checks that are encrypted and sent to the webhook. */
data class LocalSignals(
    val isVpnConnected: Boolean,
    val isMockGps: Boolean,
    val isDebuggerAttached: Boolean,
    val isDevelopmentSettingsEnabled: Boolean,
    val isDeveloperModeEnabled: Boolean,
    val isHookingDetected: Boolean,
    val isAdbEnabled: Boolean,
    val isAppCloned: Boolean,
    val isBootloaderUnlocked: Boolean,
    val isAppDebuggable: Boolean,
    val isDeviceRooted: Boolean,
    val customSignals: Map<String, String>,
)
