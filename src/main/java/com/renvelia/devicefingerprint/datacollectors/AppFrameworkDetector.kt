/*
 * Classifies the host app as "flutter", "reactNative" or "native" by probing its install: files in
 * the native library directory, top-level asset names, entries inside the APK zip, and manifest
 * metadata. Flutter is tested first, so an app that matches both frameworks is reported as
 * "flutter". Every probe reports its own errors to CrashReporter and treats a failure as "not
 * found".
 */
package com.renvelia.devicefingerprint.datacollectors

import android.content.Context
import android.content.pm.PackageManager
import com.renvelia.devicefingerprint.tools.CrashReporter
import java.io.File
import java.util.zip.ZipFile

class AppFrameworkDetector(private val context: Context) {

    fun detectFramework(): String {
        // The && chain stops at the first probe that finds something. For a plain native app all
        // nine probes run, and hasZipEntry reopens the APK on each of its three calls.
        val noFlutter = !hasNativeLibrary("flutter") &&
                !hasAssetFile("flutter_assets") &&
                !hasZipEntry("lib/arm64-v8a/libflutter.so") &&
                !hasZipEntry("assets/flutter_assets/isolate_snapshot_data") &&
                !hasFlutterMetaData()
        val noReactNative = !hasNativeLibrary("reactnativejni") &&
                !hasNativeLibrary("fbjni") &&
                !hasZipEntry("assets/index.android.bundle") &&
                !hasAssetFile("index.android.bundle")
        return when {
            !noFlutter -> "flutter"
            !noReactNative -> "reactNative"
            else -> "native"
        }
    }

    fun hasNativeLibrary(libName: String): Boolean {
        val libraryDir = context.applicationInfo.nativeLibraryDir
        // Checks only that the file exists. For example, "flutter" becomes lib/flutter as
        // libflutter.so inside nativeLibraryDir.
        return File(libraryDir, "lib$libName.so").exists()
    }

    fun hasAssetFile(fileName: String): Boolean {
        return try {
            // Lists only the top level of assets, so fileName must be a top-level name. A null
            // listing counts as false.
            context.assets.list("")?.contains(fileName) == true
        } catch (e: Throwable) {
            CrashReporter.report(e)
            false
        }
    }

    fun hasZipEntry(entryPath: String): Boolean {
        return try {
            // Opens the installed APK at packageCodePath on every call, and use closes it even if
            // getEntry throws.
            ZipFile(context.packageCodePath).use { zipFile -> zipFile.getEntry(entryPath) != null }
        } catch (e: Throwable) {
            CrashReporter.report(e)
            false
        }
    }

    fun hasFlutterMetaData(): Boolean {
        return try {
            val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            appInfo.metaData?.containsKey("flutterEmbedding") == true
        } catch (e: Throwable) {
            CrashReporter.report(e)
            false
        }
    }
}
