/*
 * Reads the app's own signing certificates, using the API that matches the OS level.
 */
package com.renvelia.devicefingerprint.datacollectors

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import com.renvelia.devicefingerprint.tools.CrashReporter

class SigningCertificateCollector(private val context: Context) {

    fun getSigningCertificates(): Array<Signature>? {
        return try {
            // API 28 and above use signingInfo.signingCertificateHistory, while older releases
            // fall back to the signatures field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val format = PackageManager.GET_SIGNING_CERTIFICATES
                val packageInfo: PackageInfo = context.packageManager.getPackageInfo(context.packageName, format)
                // If signingInfo is null, the !! throws and the catch below turns that into an
                // empty array.
                packageInfo.signingInfo!!.signingCertificateHistory
            } else {
                val format = PackageManager.GET_SIGNATURES
                val packageInfo: PackageInfo = context.packageManager.getPackageInfo(context.packageName, format)
                packageInfo.signatures
            }
        } catch (e: Throwable) {
            CrashReporter.report(e)
            // Errors yield an empty array, but the older path can still return null, so callers
            // must handle both null and empty.
            emptyArray()
        }
    }
}
