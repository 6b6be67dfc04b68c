package com.renvelia.devicefingerprint

import android.app.Activity
import android.util.Log

import androidx.annotation.Keep

import com.renvelia.autoclickdetection.AutoClickDetectorCallback
import com.renvelia.base.ModuleSubmitter
import com.renvelia.base.models.BureauConfig
import com.renvelia.behavioural.BehaviouralDataMetrics
import com.renvelia.devicefingerprint.analytics.EventLogger
import com.renvelia.devicefingerprint.callback.BehaviourDataCallback
import com.renvelia.devicefingerprint.models.PayLoadCallback
import com.renvelia.devicefingerprint.models.SuspiciousSignalCallback
import com.renvelia.devicefingerprint.models.SuspiciousSignalCheckMode
import com.renvelia.devicefingerprint.tools.CrashReporter
import com.renvelia.devicefingerprint.tools.DataCallback

import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release`

@Keep
object BureauAPI : IBureauApi {

    private val TAG = `Deobfuscator$devicefingerprint$Release`.getString(-6847524793638167310L)

    override fun init(config: BureauConfig): BureauAPI {
        // Passes false as the debug flag; BureauApiWithBB.initWithBB is the path that passes true.
        BureauAPIInternal.initialize(config, false)
        return this
    }

    override fun addModule(module: ModuleSubmitter): BureauAPI {
        // There is no initialization check here, so a module can be registered before init runs.
        BureauAPIInternal.registerModule(module)
        return this
    }

    /**
     * Every guard in this object relies on this test alone; nothing else marks the SDK as ready.
     */
    override fun isInitialized(): Boolean = BureauAPIInternal.instance != null

    override fun submit(callback: DataCallback) {
        if (!isInitialized()) {
            Log.e(
                `Deobfuscator$devicefingerprint$Release`.getString(-6847523389183861518L),
                `Deobfuscator$devicefingerprint$Release`.getString(-6847523432133534478L)
            )
            return
        }
        // The ?. reads instance again, so if it is null at this point the fetch is skipped and the
        // callback is never invoked.
        BureauAPIInternal.instance?.fetchData(callback)
    }

    override fun getPayloadDataAndSubmit(dataCallback: DataCallback, payLoadCallback: PayLoadCallback) {
        if (!isInitialized()) {
            Log.e(
                `Deobfuscator$devicefingerprint$Release`.getString(-6847523659766801166L),
                `Deobfuscator$devicefingerprint$Release`.getString(-6847523702716474126L)
            )
            return
        }
        BureauAPIInternal.instance?.fetchDataWithPayload(dataCallback, payLoadCallback)
    }

    override fun registerDetectingAutoClick(activity: Activity, callback: AutoClickDetectorCallback) {
        // The detector is copied into a local so that the null check and the call below use the
        // same value. Both init and a non-null detector are required.
        val autoClickDetector = BureauAPIInternal.autoClickDetector
        if (!isInitialized() || autoClickDetector == null) {
            Log.e(
                `Deobfuscator$devicefingerprint$Release`.getString(-6847524394206208782L),
                `Deobfuscator$devicefingerprint$Release`.getString(-6847524437155881742L)
            )
            return
        }
        autoClickDetector.startDetection(activity, callback)
    }

    override fun unregisterDetectingAutoClick() {
        val autoClickDetector = BureauAPIInternal.autoClickDetector
        if (!isInitialized() || autoClickDetector == null) {
            Log.e(
                `Deobfuscator$devicefingerprint$Release`.getString(-6847524540235096846L),
                `Deobfuscator$devicefingerprint$Release`.getString(-6847524583184769806L)
            )
            return
        }
        // Stopping needs no activity; it acts on whatever detection startDetection began.
        autoClickDetector.stopDetection()
    }

    override fun captureBehaviouralAnalytics(
        activity: Activity,
        userId: String,
        duration: Long,
        callback: BehaviourDataCallback
    ) {
        // Unlike the other calls, this runs whether or not init has happened, because it goes
        // straight to the BehaviouralDataMetrics singleton.
        BehaviouralDataMetrics.getInstance().captureBehaviouralAnalytics(activity, userId, duration, callback)
    }

    override fun enableRiskMonitoring(
        suspiciousSignalCheckMode: SuspiciousSignalCheckMode,
        frequency: Long,
        suspiciousSignalCallback: SuspiciousSignalCallback,
        webHookUrl: String?,
        metaInfo: Map<String, String>?
    ) {
        if (!isInitialized()) {
            Log.e(
                `Deobfuscator$devicefingerprint$Release`.getString(-6847524024839021326L),
                `Deobfuscator$devicefingerprint$Release`.getString(-6847524067788694286L)
            )
            return
        }
        // All five arguments pass through unchanged; webHookUrl and metaInfo may be null.
        BureauAPIInternal.instance?.checkSuspiciousSignals(
            suspiciousSignalCheckMode,
            frequency,
            suspiciousSignalCallback,
            webHookUrl,
            metaInfo
        )
    }

    override fun disableRiskMonitoring() {
        if (!isInitialized()) {
            Log.e(
                `Deobfuscator$devicefingerprint$Release`.getString(-6847524170867909390L),
                `Deobfuscator$devicefingerprint$Release`.getString(-6847524213817582350L)
            )
            return
        }
        BureauAPIInternal.instance?.shutdown()
    }

    override fun setUserId(userId: String) {
        if (!isInitialized()) {
            Log.e(
                `Deobfuscator$devicefingerprint$Release`.getString(-6847523049881445134L),
                `Deobfuscator$devicefingerprint$Release`.getString(-6847523092831118094L)
            )
            return
        }
        BureauAPIInternal.instance?.setUserId(userId)
    }

    /**
     * After init, this returns the user id that setUserId stored.
     */
    override fun getUserId(): String {
        if (!isInitialized()) {
            Log.e(
                `Deobfuscator$devicefingerprint$Release`.getString(-6847523195910333198L),
                `Deobfuscator$devicefingerprint$Release`.getString(-6847523238860006158L)
            )
            // Before init, callers get a fixed string instead of an exception.
            return `Deobfuscator$devicefingerprint$Release`.getString(-6847523341939221262L)
        }

        // A null stored value falls through to the default below
        return BureauAPIInternal.instance?.let { api ->
            val userId: String? = `Deobfuscator$devicefingerprint$Release`.getString(-6847464466527527694L)
            var userIdToReturn = userId
            try {
                // The event is logged before the read, so if logging throws, the stored id is
                // never read and the fixed string is returned.
                EventLogger.EventLoggerKt.logEmptyEvent(
                    api.analyticsLogger,
                    `Deobfuscator$devicefingerprint$Release`.getString(-6847464470822494990L)
                )
                userIdToReturn = BureauAPIInternal.sessionStore.userId
            } catch (e: Throwable) {
                CrashReporter.report(e)
                api.analyticsLogger.logError(
                    `Deobfuscator$devicefingerprint$Release`.getString(-6847464539541971726L),
                    e
                )
            }
            userIdToReturn
        } ?: `Deobfuscator$devicefingerprint$Release`.getString(-6847523346234188558L)
    }

    override fun setFlow(flow: String) {
        if (!isInitialized()) {
            Log.e(
                `Deobfuscator$devicefingerprint$Release`.getString(-6847522873787785998L),
                `Deobfuscator$devicefingerprint$Release`.getString(-6847522916737458958L)
            )
            return
        }
        // The flow value is stored through storeSessionId.
        BureauAPIInternal.instance?.storeSessionId(flow)
    }

    override fun setMetaInfo(metaInfo: Map<String, String>) {
        if (!isInitialized()) {
            Log.e(
                `Deobfuscator$devicefingerprint$Release`.getString(-6847522173708116750L),
                `Deobfuscator$devicefingerprint$Release`.getString(-6847522216657789710L)
            )
            return
        }
        // At most 50 entries, each key and value at most 500 characters
        if (metaInfo.keys.size > 50) {
            Log.e(
                `Deobfuscator$devicefingerprint$Release`.getString(-6847522319737004814L),
                `Deobfuscator$devicefingerprint$Release`.getString(-6847522362686677774L)
            )
            return
        }
        // The first key or value longer than 500 UTF-16 chars (for example, a 501-char value)
        // aborts the call. Entries checked before it are not stored either, because
        // setClientMetaInfo runs only after the whole loop passes.
        for ((k, v) in metaInfo) {
            if (k.length > 500 || v.length > 500) {
                Log.e(
                    `Deobfuscator$devicefingerprint$Release`.getString(-6847522568845107982L),
                    `Deobfuscator$devicefingerprint$Release`.getString(-6847522611794780942L)
                )
                return
            }
        }
        // The map is handed over as given, with no copy made here.
        BureauAPIInternal.instance?.setClientMetaInfo(metaInfo)
    }
}
