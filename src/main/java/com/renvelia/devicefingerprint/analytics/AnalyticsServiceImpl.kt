/*
 * Builds analytics and error events as JSON objects and sends them to the backend through the
 * remote data source on a coroutine. logError packs a throwable into a fresh object with a fixed
 * error code, its messages and its stack trace, then passes it to logEvent. logEvent reads the SDK
 * config and session store at call time. It then launches a task that adds credential,
 * fingerprint, device, session, app and Build fields and calls sendInstrumentationData. The three
 * lateinit fields must be assigned before the first log call, or reading them throws
 * UninitializedPropertyAccessException.
 */
package com.renvelia.devicefingerprint.analytics

import android.os.Build
import com.renvelia.base.AppInfo
import com.renvelia.devicefingerprint.BureauAPIInternal
import com.renvelia.devicefingerprint.data.remote.RemoteDataSource
import com.renvelia.devicefingerprint.datacollectors.AppFrameworkDetector
import com.renvelia.devicefingerprint.usecases.IOCoroutineDispatcher
import com.google.gson.JsonObject
import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release` as Deobfuscator

/**
 * Analytics logger responsible for gathering metadata and
 * dispatching analytics events to the backend.
 */
internal class AnalyticsServiceImpl(appFramework: AppFrameworkDetector) : EventLogger {

    /**
     * Read only inside the launched task, so it must be assigned before any queued event runs.
     */
    lateinit var baseComponent: AppInfo
    lateinit var remoteDataSource: RemoteDataSource

    /**
     * Read on the calling thread in logEvent to start the send, so it must be set before the first
     * logEvent or logError call.
     */
    lateinit var useCase: IOCoroutineDispatcher

    /**
     * Computed once when the object is built and attached unchanged to every event it sends.
     */
    private val sessionId = appFramework.detectFramework()

    /**
     * Called when an error occurs.
     *
     * Wraps the exception details into a JSON payload
     * and delegates to [logEvent].
     */
    override fun logError(errorMessage: String, throwable: Throwable) {
        // A new object per error, because logEvent adds more fields to it in place.
        val details = JsonObject().apply {
            addProperty(Deobfuscator.getString(-6847521164390802190L), DEVICE_FINGERPRINT_ERROR)
            addProperty(Deobfuscator.getString(-6847521207340475150L), throwable.message)
            addProperty(Deobfuscator.getString(-6847521263175049998L), throwable.localizedMessage)
            // stackTraceToString also includes the causes' traces, so this field can be long.
            addProperty(Deobfuscator.getString(-6847521319009624846L), throwable.stackTraceToString())
        }
        logEvent(errorMessage,details)
    }

    /**
     * Adds configuration, device, session and app metadata to [details]
     * and sends it as the event [errorMessage].
     */
    override fun logEvent(errorMessage: String, details: JsonObject) {
        // Instance, config and session store are captured before launching, while the initializing
        // flag is read later, inside the task.
        val bureauApi = BureauAPIInternal.instance
        val bureauConfig = bureauApi?.getBureauConfig()
        val deviceInfo = BureauAPIInternal.sessionStore
        useCase.launch {
            // When there is no instance or config, or the SDK is still initializing, only the
            // credential and environment fields are left out and the rest of the event is still
            // sent.
            if (bureauConfig != null && !BureauAPIInternal.initializing) {
                details.addProperty(Deobfuscator.getString(-6847519575252902670L), bureauConfig.credentialId)
                details.addProperty(Deobfuscator.getString(-6847519613907608334L), bureauConfig.environment.name)
            }

            details.addProperty(Deobfuscator.getString(-6847519665447215886L), deviceInfo.getFingerprintId())

            details.apply {
                //Logged from DeviceInfo
                addProperty(Deobfuscator.getString(-6847519708396888846L), deviceInfo.getDeviceId())
                addProperty(Deobfuscator.getString(-6847519738461659918L), deviceInfo.getIpAddress())
                addProperty(Deobfuscator.getString(-6847519768526430990L), deviceInfo.isProxied())
                addProperty(Deobfuscator.getString(-6847519790001267470L), deviceInfo.getOsVersion())

                addProperty(Deobfuscator.getString(-6847519811476103950L), sessionId)
                // The timestamp is taken when the task runs, which can be later than the logEvent
                // call.
                addProperty(Deobfuscator.getString(-6847519850130809614L), System.currentTimeMillis())
                // The event name is stored in the payload and also passed on its own to
                // sendInstrumentationData.
                addProperty(Deobfuscator.getString(-6847519893080482574L), errorMessage)

                addProperty(Deobfuscator.getString(-6847519936030155534L), baseComponent.getPackageName())
                addProperty(Deobfuscator.getString(-6847520000454664974L), baseComponent.getVersion())

                addProperty(Deobfuscator.getString(-6847520047699305230L), baseComponent.getAppName())

                // OS info (at send-time)
                addProperty(Deobfuscator.getString(-6847520082059043598L), Build.MODEL)
                addProperty(Deobfuscator.getString(-6847520133598651150L), Build.MANUFACTURER)
                addProperty(Deobfuscator.getString(-6847520215203029774L), Build.DEVICE)
                addProperty(Deobfuscator.getString(-6847520262447670030L), Build.VERSION.SDK_INT.toString())
                addProperty(Deobfuscator.getString(-6847520322577212174L), Build.VERSION.RELEASE)
                addProperty(
                    Deobfuscator.getString(-6847520361231917838L),
                    Deobfuscator.getString(-6847520425656427278L)
                )
            }
            // The caller's details object has been changed in place, so reusing it for another
            // event would carry these fields over.
            remoteDataSource.sendInstrumentationData(errorMessage,details)
        }
    }

    private companion object {
        /**
         * Numeric code written into every payload built by logError.
         */
        const val DEVICE_FINGERPRINT_ERROR = 1432
    }
}
