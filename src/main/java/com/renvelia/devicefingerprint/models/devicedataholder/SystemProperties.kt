/*
 * Mutable holder for boot mode, serial number, a QEMU kernel flag and raw system property strings.
 */
package com.renvelia.devicefingerprint.models.devicedataholder

/**
 * Open, so it can be subclassed; fields start as null or an empty list.
 */
open class SystemProperties(
    var bootMode_: String? = null,
    var serialNo_: String? = null,
    var kernelQEMUEnabled_: Boolean? = null,
    var systemProperties: List<String> = listOf()
)
