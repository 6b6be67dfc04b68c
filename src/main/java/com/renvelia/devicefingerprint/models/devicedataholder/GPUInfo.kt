/*
 * Holds GPU text fields; as a plain class it compares by reference.
 */
package com.renvelia.devicefingerprint.models.devicedataholder

class GPUInfo(
    val gpuVendor: String = "",
    val gpuRenderer: String = "",
    val gpuVersion: String = "",
    val gpuExtensions: String = ""
)
