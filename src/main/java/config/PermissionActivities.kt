package config

// Fully qualified class names of the permission activities.
private val permissionActivities: Set<String> = setOf(
    "com.moengage.pushbase.internal.activity.PermissionActivity"
)

/**
 * Read-only view. Every TrackingOptOutConfig adds these names to its opt-out set.
 */
internal val permissionActivityNames: Set<String>
    get() = permissionActivities
