/*
 * Builds the graph's objects straight from the platform. Most take the Context that provideContext
 * returns, which is the application context, so no Activity is held by them.
 */
package com.renvelia.devicefingerprint.di

import android.app.Application
import android.content.ContentResolver
import android.content.Context
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import com.google.gson.Gson
import com.renvelia.base.AppInfo
import com.renvelia.checkRoot.VerifyRoot
import com.renvelia.devicefingerprint.datacollectors.CountSource
import com.renvelia.devicefingerprint.datacollectors.FingerprintStatusProvider
import com.renvelia.devicefingerprint.datacollectors.InstalledAppsProvider
import com.renvelia.devicefingerprint.datacollectors.InstalledAppsSource
import com.renvelia.devicefingerprint.usecases.IOCoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The fingerprint graph's module: the members that are built from the platform, not from factories. */
internal class MapPayloadHandler {
    /**
     * Every call makes a new scope. SupervisorJob keeps one failing child coroutine from
     * cancelling its siblings, and all work runs on Dispatchers.IO.
     */
    fun provideIoDispatcher(): IOCoroutineDispatcher =
        IOCoroutineDispatcher(CoroutineScope(SupervisorJob() + Dispatchers.IO))

    fun provideGson(): Gson = Gson()

    fun provideContext(application: Application): Context = application.applicationContext

    fun provideContentResolver(context: Context): ContentResolver = context.contentResolver

    /**
     * The count source is built over FingerprintManagerCompat for the given context.
     */
    fun provideCountSource(context: Context): CountSource =
        FingerprintStatusProvider(FingerprintManagerCompat.from(context))

    /**
     * The package manager and context passed here come from the same application context.
     */
    fun provideInstalledAppsSource(context: Context): InstalledAppsSource =
        InstalledAppsProvider(context.packageManager, context)

    fun provideVerifyRoot(context: Context): VerifyRoot = VerifyRoot(context)

    fun provideAppInfo(context: Context): AppInfo = AppInfo(context)
}
