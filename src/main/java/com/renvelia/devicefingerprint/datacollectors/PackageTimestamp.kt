package com.renvelia.devicefingerprint.datacollectors

/**
 * Read-only pair of package name and timestamp, created only inside this module.
 */
class PackageTimestamp internal constructor(
    packageName: String,
    timestamp: Long
) {

    val packageName: String = packageName

    val timestamp: Long = timestamp

}
