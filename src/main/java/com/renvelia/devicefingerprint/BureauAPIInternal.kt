/*
 * Collects device data, encrypts it and submits it, and keeps the session and user identifiers
 * that go with each submission. The companion's initialize builds the single instance. Its init
 * block injects every lateinit collaborator through FingerprintComponent and copies the logger and
 * click monitor into the companion. A fetch call goes through requestDeviceData, which makes sure
 * a session id exists, rejects short user ids and launches runSubmitDeviceData on the IO
 * dispatcher. submitDeviceData encrypts deviceDataHolder, hands the payload to an optional
 * PayLoadCallback and sends it through remoteDataSource, whose ErrorCallback reports results.
 * sessionStore is a companion lateinit that only initialize sets, so session or user calls made
 * before initialize throw UninitializedPropertyAccessException.
 */
package com.renvelia.devicefingerprint

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.content.ContextCompat
import com.renvelia.autoclickdetection.AutoClickMonitor
import com.renvelia.base.DebugState
import com.renvelia.base.Environment
import com.renvelia.base.ModuleSubmitter
import com.renvelia.base.Result
import com.renvelia.base.models.BureauConfig
import com.renvelia.devicefingerprint.analytics.EventLogger
import com.renvelia.devicefingerprint.data.remote.RemoteDataSource
import com.renvelia.devicefingerprint.di.FingerprintComponent
import com.renvelia.devicefingerprint.models.DeviceInfo
import com.renvelia.devicefingerprint.models.EncryptedDeviceData
import com.renvelia.devicefingerprint.models.ErrorCallback
import com.renvelia.devicefingerprint.models.ErrorResponse
import com.renvelia.devicefingerprint.models.PayLoadCallback
import com.renvelia.devicefingerprint.models.SubmitResponse
import com.renvelia.devicefingerprint.models.SuspiciousSignalCallback
import com.renvelia.devicefingerprint.models.SuspiciousSignalCheckMode
import com.renvelia.devicefingerprint.models.devicedataholder.Insights
import com.renvelia.devicefingerprint.models.devicedataholder.MaxDeviceDataHolder
import com.renvelia.devicefingerprint.tools.CrashReporter
import com.renvelia.devicefingerprint.tools.DataCallback
import com.renvelia.devicefingerprint.tools.PreferencesStore
import com.renvelia.devicefingerprint.usecases.DeviceDataPayloadUseCase
import com.renvelia.devicefingerprint.usecases.EncryptLocalSignalsUseCase
import com.renvelia.devicefingerprint.usecases.GsonHolder
import com.renvelia.devicefingerprint.usecases.IOCoroutineDispatcher
import com.renvelia.devicefingerprint.usecases.PayloadDecryptor
import com.renvelia.devicefingerprint.usecases.SuspiciousSignalsUseCase
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release` as Deobfuscator
import kotlinx.coroutines.Job
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class BureauAPIInternal private constructor(
    internal val application: Application,
    private val environment: Environment,
    private val credentialId: String,
    private val debugMode: Boolean,
) {
    /**
     * Public constructor that takes credentialId before environment; it only reorders the
     * arguments for the private primary constructor, and initialize calls it in this order.
     */
    constructor(
        application: Application,
        credentialId: String,
        environment: Environment,
        debugMode: Boolean,
    ) : this(application, environment, credentialId, debugMode)

    /**
     * All lateinit fields below are filled by inject(this) in the init block; if injection throws,
     * they stay unset and any later read of them throws UninitializedPropertyAccessException.
     */
    lateinit var remoteDataSource: RemoteDataSource
    lateinit var dataCollectionManager: DataMapper
    internal lateinit var ioDispatcher: IOCoroutineDispatcher
    lateinit var monitoringManager: DataMonitoring
    lateinit var gson: Gson
    lateinit var analyticsLogger: EventLogger
    lateinit var autoClickMonitor: AutoClickMonitor
    internal lateinit var collectUseCase: DeviceDataPayloadUseCase
    internal lateinit var insightsUseCase: GsonHolder
    internal lateinit var submitUseCase: EncryptLocalSignalsUseCase
    lateinit var suspiciousSignalsUseCase: SuspiciousSignalsUseCase

    /**
     * Holds the completion of the latest checkSuspiciousSignals call, assigned only once that
     * call's coroutine starts running.
     */
    internal var suspiciousSignalCallback: SuspiciousSignalCallback? = null

    /**
     * These timings start at 0 and this class only reads them, into the analytics events in
     * submitDeviceData, so they show whatever other code in the module has written.
     */
    internal var sdkInitMs: Long = 0
    internal var dataReadyMs: Long = 0
    internal var collectMs: Long = 0
    internal var encryptMs: Long = 0
    internal var submitMs: Long = 0
    internal var totalMs: Long = 0

    /**
     * Only shutdown touches these jobs, cancelling each non-null one; they are never reset to null
     * here.
     */
    internal var firstSignalJob: Job? = null
    internal var secondSignalJob: Job? = null
    internal var thirdSignalJob: Job? = null
    internal var fourthSignalJob: Job? = null
    internal var fifthSignalJob: Job? = null
    internal var sixthSignalJob: Job? = null
    internal var seventhSignalJob: Job? = null
    internal var eighthSignalJob: Job? = null

    /**
     * One holder per instance: setClientMetaInfo writes into it and submitDeviceData encrypts it,
     * so metadata must be set before a fetch to be present when encryption reads the holder.
     */
    internal val deviceDataHolder: MaxDeviceDataHolder = MaxDeviceDataHolder()

    init {
        try {
            // Injection must come first, because every step after it reads injected fields such as
            // analyticsLogger.
            FingerprintComponent.builder()
                .create(application, environment, credentialId, debugMode)
                .inject(this)
            // Each new instance overwrites these companion fields, so they always point at the
            // collaborators of the most recently constructed instance.
            sharedAnalyticsLogger = analyticsLogger
            autoClickDetector = autoClickMonitor
            analyticsLogger.logEvent(
                Deobfuscator.getString(-6847462215964664590L),
                JsonObject().apply {
                    addProperty(Deobfuscator.getString(-6847462280389174030L), credentialId)
                    addProperty(Deobfuscator.getString(-6847462319043879694L), environment.name)
                },
            )
            // This check runs after the first event is logged, and the Error it throws is caught
            // below, so construction still succeeds; only the second event and the preferences
            // step are skipped for an empty credentialId.
            if (credentialId.isEmpty()) {
                throw Error(Deobfuscator.getString(-6847462370583487246L))
            }
            analyticsLogger.logEvent(
                Deobfuscator.getString(-6847462516612375310L),
                JsonObject().apply {
                    addProperty(Deobfuscator.getString(-6847462632576492302L), credentialId)
                    addProperty(Deobfuscator.getString(-6847462671231197966L), environment.name)
                },
            )
            val storedValue = PreferencesStore.getStoredValue(
                application,
                Deobfuscator.getString(-6847462722770805518L),
                Deobfuscator.getString(-6847462860209758990L),
            )
            // A new random UUID is stored only when getStoredValue returns an empty string, so
            // later constructions keep the first UUID until the preferences are cleared.
            if (storedValue.isEmpty()) {
                PreferencesStore.storeValue(
                    application,
                    Deobfuscator.getString(-6847462864504726286L),
                    UUID.randomUUID().toString(),
                )
            }
        } catch (t: Throwable) {
            // Catching Throwable also catches the Error thrown for an empty credentialId, so no
            // failure in this block escapes the constructor; it is only reported.
            CrashReporter.report(t)
        }
    }

    /**
     * Builds a new BureauConfig on every call from the values given to the constructor.
     */
    fun getBureauConfig(): BureauConfig = BureauConfig(credentialId, environment, application)

    /**
     * Collects available device data, encrypts it and submits it asynchronously.
     *
     * @param callback Registers a callback function that will be called once the process completes, successfully or with failure.
     */
    fun fetchData(callback: DataCallback) {
        // Passing null for the payload callback is the only difference from fetchDataWithPayload;
        // it also selects the other analytics event in requestDeviceData.
        requestDeviceData(callback, null)
    }

    /**
     * Collects device data and additionally hands out the payload of the encrypted data.
     *
     * @param callback Registers a callback for data collection results
     * @param payLoadCallback Callback that receives the payload of the encrypted data
     */
    fun fetchDataWithPayload(
        callback: DataCallback,
        payLoadCallback: PayLoadCallback,
    ) {
        requestDeviceData(callback, payLoadCallback)
    }

    /**
     * Monitoring is stopped first, then each of the eight jobs is cancelled. Cancelling a job that
     * has already completed has no effect, so calling shutdown twice is harmless for the jobs. Any
     * exception is reported and logged instead of thrown.
     */
    fun shutdown() {
        try {
            EventLogger.EventLoggerKt.logEmptyEvent(analyticsLogger, Deobfuscator.getString(-6847468052825219854L))
            monitoringManager.stopMonitoring()
            firstSignalJob?.cancel()
            secondSignalJob?.cancel()
            thirdSignalJob?.cancel()
            fourthSignalJob?.cancel()
            fifthSignalJob?.cancel()
            sixthSignalJob?.cancel()
            seventhSignalJob?.cancel()
            eighthSignalJob?.cancel()
            EventLogger.EventLoggerKt.logEmptyEvent(analyticsLogger, Deobfuscator.getString(-6847468168789336846L))
        } catch (t: Throwable) {
            CrashReporter.report(t)
            analyticsLogger.logError(Deobfuscator.getString(-6847468301933323022L), t)
        }
    }

    /**
     * Returns the current session id and resets the stored one to its default value.
     */
    private fun takeSessionId(): String {
        // The current id must be read before setSessionId overwrites it; if the two lines were
        // swapped, callers would receive the reset value. Call sites evaluate this inside
        // callback?.… argument lists, so with a null callback the id is neither read nor reset.
        val sessionId = sessionStore.currentSessionId
        sessionStore.setSessionId(Deobfuscator.getString(-6847464608261448462L))
        return sessionId
    }

    internal suspend fun submitDeviceData(
        callback: DataCallback?,
        payLoadCallback: PayLoadCallback?,
    ) {
        // Encryption time is measured locally: a start of 1000 ms and an end of 1042 ms log 42,
        // beside the stored timing fields.
        val startTime = System.currentTimeMillis()
        val encryptedResult = collectUseCase.buildEncryptedDeviceData(deviceDataHolder)
        val timeToEncrypt = System.currentTimeMillis() - startTime
        analyticsLogger.logEvent(
            Deobfuscator.getString(-6847466519521895182L),
            JsonObject().apply {
                addProperty(Deobfuscator.getString(-6847466614011175694L), encryptMs)
                addProperty(Deobfuscator.getString(-6847466704205488910L), submitMs)
                addProperty(Deobfuscator.getString(-6847466837349475086L), dataReadyMs)
                addProperty(Deobfuscator.getString(-6847466949018624782L), sdkInitMs)
                addProperty(Deobfuscator.getString(-6847467064982741774L), collectMs)
                addProperty(Deobfuscator.getString(-6847467185241826062L), timeToEncrypt)
                addProperty(Deobfuscator.getString(-6847467335565681422L), totalMs)
            },
        )
        when (encryptedResult) {
            is Result.ResultSuccess -> {
                val encryptedData: EncryptedDeviceData = encryptedResult.data
                // A result with an empty IV or key is rejected with code 1434 before the payload
                // is handed out or sent, so neither the payload callback nor the server ever sees
                // such data.
                if (encryptedData.eaIV.isEmpty() || encryptedData.eaKey.isEmpty()) {
                    analyticsLogger.logEvent(Deobfuscator.getString(-6847467442939863822L), JsonObject().apply {
                        addProperty(Deobfuscator.getString(-6847467546019078926L), 1434)
                        addProperty(
                            Deobfuscator.getString(-6847467588968751886L),
                            Deobfuscator.getString(-6847467644803326734L),
                        )
                    })
                    callback?.onError(
                        ErrorResponse(
                            Deobfuscator.getString(-6847467743587574542L),
                            Deobfuscator.getString(-6847467799422149390L),
                            takeSessionId(),
                        ),
                    )
                    return
                }
                // The payload is handed out before the network call, so the payload callback
                // receives it even when sending later fails.
                payLoadCallback?.onResult(encryptedData.payload)
                EventLogger.EventLoggerKt.logEmptyEvent(analyticsLogger, Deobfuscator.getString(-6847467820896985870L))
                // Despite its type name, this callback carries both outcomes: onError ends with
                // callback.onResult and a SubmitResponse, while onErrorDetail ends with
                // callback.onError and an ErrorResponse.
                val remoteErrorCallback = object : ErrorCallback {
                    override fun onError(encryptedPayload: String?) {
                        // Both handlers call clearPreferences before reporting, so whatever it
                        // clears is gone by the time the caller's callback runs.
                        PreferencesStore.clearPreferences(application)
                        if (encryptedPayload != null) {
                            val useCase = insightsUseCase
                            val deviceDataKey = collectUseCase.getDeviceDataKey()
                            val deviceKey = collectUseCase.getDeviceKey()
                            var insights: Insights? = null
                            try {
                                // Decrypts the server payload with the two keys from
                                // collectUseCase, then round-trips the result through JSON to map
                                // its fields onto Insights. Any failure leaves insights null, and
                                // the result is still delivered.
                                val decrypted = PayloadDecryptor.decryptPayload(encryptedPayload, deviceDataKey, deviceKey)
                                if (decrypted != null) {
                                    val insightsJson = useCase.gson.toJson(decrypted)
                                    insights = useCase.gson.fromJson(insightsJson, Insights::class.java)
                                }
                            } catch (t: Throwable) {
                                CrashReporter.report(t)
                            }
                            callback?.onResult(
                                SubmitResponse(
                                    Deobfuscator.getString(-6847509821382173454L),
                                    takeSessionId(),
                                    insights,
                                ),
                            )
                        } else {
                            // A null payload still counts as a result, just without insights,
                            // through the two-argument SubmitResponse.
                            callback?.onResult(
                                SubmitResponse(
                                    Deobfuscator.getString(-6847509855741911822L),
                                    takeSessionId(),
                                ),
                            )
                        }
                        // The timing event is logged after the caller's callback, so a callback
                        // that throws prevents it from being logged.
                        analyticsLogger.logEvent(
                            Deobfuscator.getString(-6847509890101650190L),
                            JsonObject().apply {
                                addProperty(Deobfuscator.getString(-6847509971706028814L), encryptMs)
                                addProperty(Deobfuscator.getString(-6847510061900342030L), submitMs)
                                addProperty(Deobfuscator.getString(-6847510195044328206L), dataReadyMs)
                                addProperty(Deobfuscator.getString(-6847510306713477902L), sdkInitMs)
                                addProperty(Deobfuscator.getString(-6847510422677594894L), collectMs)
                                addProperty(Deobfuscator.getString(-6847510542936679182L), totalMs)
                            },
                        )
                    }

                    override fun onErrorDetail(
                        errorCode: String?,
                        errorDescription: String,
                        cause: Exception?,
                    ) {
                        PreferencesStore.clearPreferences(application)
                        callback?.onError(
                            ErrorResponse(
                                errorCode ?: Deobfuscator.getString(-6847510693260534542L),
                                errorDescription,
                                takeSessionId(),
                            ),
                        )
                        // A fresh Gson, not the injected gson field, serializes encryptedData
                        // further down.
                        val gson = Gson()
                        analyticsLogger.logEvent(
                            Deobfuscator.getString(-6847510719030338318L),
                            JsonObject().apply {
                                addProperty(Deobfuscator.getString(-6847510800634716942L), encryptMs)
                                addProperty(Deobfuscator.getString(-6847510890829030158L), submitMs)
                                addProperty(Deobfuscator.getString(-6847511023973016334L), dataReadyMs)
                                addProperty(Deobfuscator.getString(-6847511135642166030L), sdkInitMs)
                                addProperty(Deobfuscator.getString(-6847511251606283022L), collectMs)
                                addProperty(Deobfuscator.getString(-6847511371865367310L), totalMs)
                                addProperty(Deobfuscator.getString(-6847511479239549710L), errorDescription)
                                addProperty(Deobfuscator.getString(-6847511522189222670L), errorCode)
                                addProperty(Deobfuscator.getString(-6847511603793601294L), cause?.message)
                                addProperty(
                                    Deobfuscator.getString(-6847511659628176142L),
                                    cause?.cause?.stackTraceToString(),
                                )
                                addProperty(Deobfuscator.getString(-6847511706872816398L), cause?.localizedMessage)
                            },
                        )
                        // On failure, the whole encrypted data object is serialized and parsed
                        // back into a JsonObject, because logEvent takes a JsonObject.
                        val analyticsJson = gson.toJson(encryptedData)
                        analyticsLogger.logEvent(
                            Deobfuscator.getString(-6847511801362096910L),
                            JsonParser.parseString(analyticsJson).asJsonObject,
                        )
                    }
                }
                remoteDataSource.sendDeviceData(
                    encryptedData,
                    remoteErrorCallback,
                    credentialId,
                )
            }

            is Result.ResultFailure -> {
                // The caller hears of an encryption failure only through a non-null callback, and
                // a cause without a message yields "Error in encryption: null". The error is
                // logged either way.
                if (callback != null) {
                    val errorMessage = "Error in encryption: ${encryptedResult.cause.message}"
                    callback.onError(
                        ErrorResponse(errorMessage, Deobfuscator.getString(-6847467928271168270L), takeSessionId()),
                    )
                }
                analyticsLogger.logError(Deobfuscator.getString(-6847467949746004750L), encryptedResult.cause)
            }
        }
    }

    private fun requestDeviceData(
        callback: DataCallback,
        payLoadCallback: PayLoadCallback?,
    ) {
        // This session setup runs before the try block, so an exception from sessionStore here,
        // for example before initialize, reaches the caller instead of the callback.
        if (sessionStore.getSessionId().isEmpty()) {
            val newSessionId = UUID.randomUUID().toString()
            sessionStore.setSessionId(newSessionId)
            sessionStore.registerSessionId(newSessionId)
        }
        // The event name depends on whether a payload callback was given, matching the choice in
        // the catch block below.
        EventLogger.EventLoggerKt.logEmptyEvent(
            analyticsLogger,
            Deobfuscator.getString(if (payLoadCallback != null) -6847465540269351694L else -6847465651938501390L),
        )
        try {
            // User ids of 0, 1 or 2 characters are rejected: "ab" fails and "abc" passes. The
            // caller is told first, then code 1435 is logged, and the return skips the location
            // update and the launch.
            if (sessionStore.getUserId().isEmpty() || sessionStore.getUserId().length < 3) {
                callback.onError(
                    ErrorResponse(
                        Deobfuscator.getString(-6847465720657978126L),
                        Deobfuscator.getString(-6847465931111375630L),
                        takeSessionId(),
                    ),
                )
                analyticsLogger.logEvent(
                    Deobfuscator.getString(-6847465952586212110L),
                    JsonObject().apply {
                        addProperty(Deobfuscator.getString(-6847466017010721550L), 1435)
                        addProperty(
                            Deobfuscator.getString(-6847466059960394510L),
                            Deobfuscator.getString(-6847466115794969358L),
                        )
                    },
                )
                return
            }
            // The location collector is switched on before the collection coroutine is launched,
            // so its status is already true when runSubmitDeviceData runs.
            dataCollectionManager.locationCollector.updateStatus(true)
            // No error handler is passed here, unlike in checkSuspiciousSignals. Failures inside
            // runSubmitDeviceData reach the caller only through its own callbacks.
            ioDispatcher.launch(null) {
                runSubmitDeviceData(callback, payLoadCallback)
            }
        } catch (t: Throwable) {
            CrashReporter.report(t)
            // The message passed to the caller joins the throwable's message, its localized
            // message and its full stack trace into one string.
            callback.onError(
                ErrorResponse(
                    "error -> ${t.message}, message -> ${t.localizedMessage}, stacktrace -> ${t.stackTraceToString()} ",
                    Deobfuscator.getString(-6847466326248366862L),
                    takeSessionId(),
                ),
            )
            val analyticsLoggerAnalytics = if (payLoadCallback == null) {
                Deobfuscator.getString(-6847466347723203342L)
            } else {
                Deobfuscator.getString(-6847466412147712782L)
            }
            analyticsLogger.logError(analyticsLoggerAnalytics, t)
        }
    }

    /**
     * Updates the session ID used for tracking user sessions.
     *
     * @param sessionId The new session ID to be set.
     */
    fun storeSessionId(sessionId: String) {
        // Wrapped so that any exception, including an unset sessionStore before initialize, is
        // reported and logged instead of reaching the caller.
        try {
            EventLogger.EventLoggerKt.logEmptyEvent(analyticsLogger, Deobfuscator.getString(-6847464741405434638L))
            sessionStore.storeSessionId(sessionId)
        } catch (t: Throwable) {
            CrashReporter.report(t)
            analyticsLogger.logError(Deobfuscator.getString(-6847464801534976782L), t)
        }
    }

    /**
     * Store additional meta-information relevant to the device data collection process.
     *
     * Example usage:
     * ```
     * val clientMetaInfo = mapOf(
     *     "branchName" to "New-York-Branch",
     *     "appCheck" to "true"
     * )
     * bureauAPI.setClientMetaInfo(clientMetaInfo)
     * ```
     *
     * @param clientMetaInfo A map containing client-specific metadata, typically key-value pairs.
     */
    fun setClientMetaInfo(clientMetaInfo: Map<String, String>) {
        try {
            EventLogger.EventLoggerKt.logEmptyEvent(analyticsLogger, Deobfuscator.getString(-6847464900319224590L))
            // Replaces nothing already sent; only encryptions of deviceDataHolder that run after
            // this call can see the map.
            deviceDataHolder.setClientMetaInfo(clientMetaInfo)
        } catch (t: Throwable) {
            CrashReporter.report(t)
            analyticsLogger.logError(Deobfuscator.getString(-6847464977628635918L), t)
        }
    }

    /**
     * Sets the user ID associated with the session.
     *
     * Example usage:
     * ```
     * bureauAPI.setUserId("user_12345")
     * ```
     *
     * @param userId The unique identifier to associate with the session.
     */
    fun setUserId(userId: String) {
        try {
            EventLogger.EventLoggerKt.logEmptyEvent(analyticsLogger, Deobfuscator.getString(-6847464329088574222L))
            // This is the value requestDeviceData checks, so it must be set to at least three
            // characters before fetchData or fetchDataWithPayload, or they return an error.
            sessionStore.setUserId(userId)
        } catch (t: Throwable) {
            CrashReporter.report(t)
            analyticsLogger.logError(Deobfuscator.getString(-6847464397808050958L), t)
        }
    }

    /**
     * Starts checking the device for suspicious signals.
     *
     * @param completion Callback that receives the result of the check
     */
    fun checkSuspiciousSignals(
        mode: SuspiciousSignalCheckMode,
        timeoutMs: Long,
        completion: SuspiciousSignalCallback,
        token: String?,
        tracker: Map<String, String>?,
    ) {
        // Unlike requestDeviceData, this launch passes an error handler that reports failures to
        // CrashReporter. All arguments are passed to the use case unchanged, and completion is
        // also kept in suspiciousSignalCallback.
        ioDispatcher.launch({ error -> CrashReporter.report(error) }) {
            suspiciousSignalCallback = completion
            suspiciousSignalsUseCase.check(mode, timeoutMs, token, tracker, completion)
        }
    }

    companion object {
        init {
            Deobfuscator.getString(-6847468417897440014L)
        }

        /**
         * Volatile, so a thread reading instance sees the latest one that initialize assigned;
         * each initialize replaces it.
         */
        @Volatile
        var instance: BureauAPIInternal? = null
            private set

        var sharedAnalyticsLogger: EventLogger? = null
            private set

        var autoClickDetector: AutoClickMonitor? = null
            private set

        /**
         * Set only by initialize, which replaces it with a new DeviceInfo each time, so session
         * and user values held by the previous object are no longer used.
         */
        lateinit var sessionStore: DeviceInfo
        /**
         * Serializes calls to initialize only; the other companion members do not take this lock.
         */
        private val lock = Any()
        /**
         * Keyed by the module's concrete class, so at most one module per class is kept;
         * initialize clears the map.
         */
        internal val modules = ConcurrentHashMap<Class<out ModuleSubmitter>, ModuleSubmitter>()

        /**
         * True only while initialize is constructing the instance inside the lock.
         */
        var initializing: Boolean = false
            private set

        /**
         * Returns whether a new session id was created, together with the session id in use.
         */
        @JvmStatic
        fun getOrCreateSessionId(): Pair<Boolean, String> {
            // This default is returned when sessionStore throws. Otherwise an empty stored id
            // yields (true, newUuid) after saving and registering the new id, and an existing id
            // "abc" yields (false, "abc").
            var result = Pair(false, Deobfuscator.getString(-6847464612556415758L))
            try {
                result = if (sessionStore.getSessionId().isEmpty()) {
                    val newSessionId = UUID.randomUUID().toString()
                    sessionStore.setSessionId(newSessionId)
                    sessionStore.registerSessionId(newSessionId)
                    Pair(true, newSessionId)
                } else {
                    Pair(false, sessionStore.getSessionId())
                }
            } catch (t: Throwable) {
                CrashReporter.report(t)
            }
            return result
        }

        /**
         * putIfAbsent makes the check and insert atomic, so when two modules of the same class are
         * registered, the first is kept and the second is only logged as skipped.
         */
        fun registerModule(module: ModuleSubmitter) {
            val clazz = module::class.java
            if (modules.putIfAbsent(clazz, module) != null) {
                Log.w(
                    Deobfuscator.getString(-6847472596900619022L),
                    "Module ${clazz.simpleName} is already added. Skipping.",
                )
            } else {
                Log.w(
                    Deobfuscator.getString(-6847472674210030350L),
                    "Module ${clazz.simpleName} added and initialized",
                )
            }
        }

        /**
         * Order matters here: a new sessionStore gets a fresh SDK session id and the debug flag,
         * modules registered earlier are cleared, and only then is the instance built. The
         * instance receives DebugState.isDebugEnabled() rather than debugEnabled.
         */
        fun initialize(
            config: BureauConfig,
            debugEnabled: Boolean,
        ) {
            synchronized(lock) {
                sessionStore = DeviceInfo()
                val sdkSessionId = UUID.randomUUID().toString()
                sessionStore.setSdkSessionId(sdkSessionId)
                sessionStore.setDebugMode(debugEnabled)
                initializing = true
                modules.clear()
                val initialDebugMode = DebugState.isDebugEnabled()
                instance =
                    BureauAPIInternal(
                        config.application,
                        config.credentialId,
                        config.environment,
                        initialDebugMode,
                    )
                initializing = false
            }
        }

        /**
         * Any exception from the permission check is reported and treated as not granted.
         */
        fun hasPermission(
            context: Context,
            permission: String,
        ): Boolean {
            return try {
                ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
            } catch (t: Throwable) {
                CrashReporter.report(t)
                false
            }
        }

        /**
         * Stops at the first permission that is not granted, and returns true for an empty list.
         * Unlike hasPermission, it does not catch exceptions.
         */
        fun hasAllPermissions(
            context: Context,
            permissions: List<String>,
        ): Boolean {
            return permissions.all { permission ->
                ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
            }
        }

        /**
         * Checks a single fixed permission through hasAllPermissions, so the result is true only
         * if that one permission is granted.
         */
        fun hasRequiredPermissions(context: Context): Boolean {
            return hasAllPermissions(
                context,
                listOf(Deobfuscator.getString(-6847472966267806478L)),
            )
        }
    }
}
