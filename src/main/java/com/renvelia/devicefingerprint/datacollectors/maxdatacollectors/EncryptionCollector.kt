/*
 * Asks DevicePolicyManager for the storage encryption status on every call. A missing service or
 * any other failure is reported and mapped to a fixed status, so callers still get an int.
 */
package com.renvelia.devicefingerprint.datacollectors.maxdatacollectors

import android.app.admin.DevicePolicyManager
import android.content.Context
import com.renvelia.devicefingerprint.tools.report

/** The storage encryption status that DevicePolicyManager reports (ENCRYPTION_STATUS_*). */
class EncryptionCollector(private val context: Context) {
    fun getEncryptionStatus(): Int = try {
        (context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager).storageEncryptionStatus
    } catch (t: Throwable) {
        t.report()
        // A failure yields the same value the platform reports for devices without encryption
        // support, so the two cases look alike.
        DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED
    }
}
