/*
 * Bridges a device-intelligence SDK to React Native JavaScript: each @ReactMethod forwards a
 * credential, user id, flow or metadata to BureauAPI, skipping blank strings and logging failures
 * instead of throwing. Results go back to JS through Promises; submit hands its promise to
 * SubmitCallback, which settles it later. Enabling risk monitoring registers this module as the
 * SuspiciousSignalCallback, and every signal override funnels into emitEvent, which posts a device
 * event to JS. isMonitoring is the one mutable flag, and the enable/disable pair and the event
 * path all share it.
 */
package com.selsatia

import android.app.Application
import android.util.Log
import com.renvelia.base.Environment
import com.renvelia.base.models.BureauConfig
import com.renvelia.devicefingerprint.BureauAPI
import com.renvelia.devicefingerprint.models.SuspiciousSignalCallback
import com.renvelia.devicefingerprint.models.SuspiciousSignalCheckMode
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.gson.Gson
import io.sentry.android.core.SentryLogcatAdapter

class FraudNativeModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext), SuspiciousSignalCallback {

    companion object {
        const val NAME = "FraudNativeModule"
        private const val LOG_TAG = "FraudNativeModule"
        /**
         * Used by enableRiskMonitoring when the options map has no "frequency" key.
         */
        private const val CONTINUOUS_MONITORING_INTERVAL = 5000L

        // Promise result and error codes
        private const val SUCCESS_ENABLE = "ENABLE_SUCCESS"
        private const val SUCCESS_DISABLE = "DISABLE_SUCCESS"
        private const val ERROR_ENABLE_FAILED = "ENABLE_FAILED"
        private const val ERROR_DISABLE_FAILED = "DISABLE_FAILED"
    }

    // Gson instance for JSON serialization
     val gson = Gson()
    /**
     * Guards enable and disable against repeat calls and gates emitEvent. It changes only after
     * the SDK call returns without throwing, so a failed enable leaves it false and any signals
     * are dropped.
     */
    private var isMonitoring = false

    override fun getName(): String = NAME

    /**
     * Gives JS no result: a blank credential or any throwable from init is only logged, so callers
     * learn the outcome through isInitialized.
     */
    @ReactMethod
    fun initDeviceIntelligence(credentialId: String, env: String) {
        try {
            if (credentialId.isBlank()) {
                SentryLogcatAdapter.e(LOG_TAG, "Cannot initialize with empty or blank credentialId")
                return
            }

            // Matching ignores case through lowercase(): "PROD" becomes "prod" and selects
            // ENV_PRODUCTION, while an unlisted value such as "staging" falls to the else branch
            // and becomes ENV_SANDBOX with a warning.
            val environment = when (env.lowercase()) {
                "development", "dev", "sandbox" -> {
                    Log.d(LOG_TAG, "Initializing with SANDBOX environment")
                    Environment.ENV_SANDBOX
                }
                "prod", "production" -> {
                    Log.d(LOG_TAG, "Initializing with PRODUCTION environment")
                    Environment.ENV_PRODUCTION
                }
                else -> {
                    SentryLogcatAdapter.w(LOG_TAG, "Unknown environment '$env', defaulting to SANDBOX")
                    Environment.ENV_SANDBOX
                }
            }

            // The SDK is given the application context, cast to Application; a failed cast is
            // caught below like any other init error.
            val config = BureauConfig(
                credentialId,
                environment,
                reactContext.applicationContext as Application
            )
            BureauAPI.init(config)
            Log.d(LOG_TAG, "Device intelligence initialized successfully")
        } catch (e: Throwable) {
            SentryLogcatAdapter.e(LOG_TAG, "Failed to initialize device intelligence: ${e.message}")
        }
    }

    /**
     * Never rejects: any throwable resolves false, so JS cannot tell "not initialized" apart from
     * "check failed".
     */
    @ReactMethod
    fun isInitialized(promise: Promise) {
        try {
            val initialized = BureauAPI.isInitialized()
            Log.d(LOG_TAG, "Initialization status checked: $initialized")
            promise.resolve(initialized)
        } catch (e: Throwable) {
            SentryLogcatAdapter.e(LOG_TAG, "Failed to check initialization status: ${e.message}")
            promise.resolve(false)
        }
    }

    /**
     * Unlike the other methods this has no try/catch, because SubmitCallback settles the promise
     * later; a throw from submit itself leaves this method without settling it.
     */
    @ReactMethod
    fun submitDeviceIntelligence(promise: Promise) {
        val callback = SubmitCallback(promise, this)
        BureauAPI.submit(callback)
    }

    /**
     * A blank id is logged and never forwarded, so passing "" leaves whatever id the SDK already
     * holds.
     */
    @ReactMethod
    fun setUserId(userId: String) {
        try {
            if (userId.isBlank()) {
                SentryLogcatAdapter.w(LOG_TAG, "Attempting to set empty or blank userId")
                return
            }
            BureauAPI.setUserId(userId)
            Log.d(LOG_TAG, "UserId set successfully")
        } catch (e: Throwable) {
            SentryLogcatAdapter.e(LOG_TAG, "Failed to set userId: ${e.message}")
        }
    }

    /**
     * Resolves null when the lookup throws, so JS sees a failure the same way as an unset id.
     */
    @ReactMethod
    fun getUserId(promise: Promise) {
        try {
            val userId = BureauAPI.getUserId()
            Log.d(LOG_TAG, "Retrieved userId successfully")
            promise.resolve(userId)
        } catch (e: Throwable) {
            SentryLogcatAdapter.e(LOG_TAG, "Failed to get userId: ${e.message}")
            promise.resolve(null)
        }
    }

    @ReactMethod
    fun setFlow(flow: String) {
        try {
            if (flow.isBlank()) {
                SentryLogcatAdapter.w(LOG_TAG, "Attempting to set empty or blank flow")
                return
            }
            BureauAPI.setFlow(flow)
            Log.d(LOG_TAG, "Flow set successfully: $flow")
        } catch (e: Throwable) {
            SentryLogcatAdapter.e(LOG_TAG, "Failed to set flow: ${e.message}")
        }
    }

    /**
     * Flattens every value to a string before handing the map to the SDK; the SDK call is made
     * even when the map is empty.
     */
    @ReactMethod
    fun setMetaInfo(json: ReadableMap) {
        try {
            // Convert ReadableMap to Map<String, String>
            val metaInfo = mutableMapOf<String, String>()
            val hashMap = json.toHashMap()

            // Bridge numbers arrive as Double, so {a: 1, b: null, c: "x"} becomes a="1.0", b="",
            // c="x"; nested maps or arrays become their toString form.
            hashMap.forEach { (key, value) ->
                metaInfo[key] = when (value) {
                    is String -> value
                    null -> ""
                    else -> value.toString()
                }
            }

            BureauAPI.setMetaInfo(metaInfo)
            Log.d(LOG_TAG, "MetaInfo set successfully with ${metaInfo.size} entries")
        } catch (e: Throwable) {
            SentryLogcatAdapter.e(LOG_TAG, "Failed to set meta info: ${e.message}")
        }
    }

    @ReactMethod
    fun enableRiskMonitoring(options: ReadableMap, promise: Promise) {
        // A repeat enable resolves null rather than SUCCESS_ENABLE and ignores the new options, so
        // they are not applied until monitoring is disabled first.
        if (isMonitoring) {
            Log.d(LOG_TAG, "Risk monitoring is already enabled")
            promise.resolve(null)
            return
        }

        try {
            val modeString = options.getString("mode")
            // Matched against enum names after uppercasing, so "continuous" gives CONTINUOUS; an
            // unknown name logs and falls back, and a null mode also yields CONTINUOUS.
            val mode = modeString?.let {
                try {
                    SuspiciousSignalCheckMode.valueOf(it.uppercase())
                } catch (e: IllegalArgumentException) {
                    SentryLogcatAdapter.w(LOG_TAG, "Invalid mode '$it', using CONTINUOUS as default")
                    SuspiciousSignalCheckMode.CONTINUOUS
                }
            } ?: SuspiciousSignalCheckMode.CONTINUOUS

            // toLong truncates toward zero, e.g. 2500.9 becomes 2500; without the key the 5000
            // default is used.
            val frequency = if (options.hasKey("frequency")) {
                options.getDouble("frequency").toLong()
            } else {
                CONTINUOUS_MONITORING_INTERVAL
            }

            val webHookUrl = options.getString("webHookUrl")
            // Null entries become "" and others their toString; if getMap yields null, the SDK
            // receives a null map.
            val metaInfoMap = options.getMap("metaInfo")?.toHashMap()?.mapValues { entry ->
                entry.value?.toString() ?: ""
            }

            // Passing this as the callback routes signal changes to the on* overrides below.
            BureauAPI.enableRiskMonitoring(
                mode,
                frequency,
                this,
                webHookUrl,
                metaInfoMap
            )

            // Set only after the SDK call returns, so emitEvent drops any signal delivered during
            // enableRiskMonitoring itself.
            isMonitoring = true
            Log.d(LOG_TAG, "Risk monitoring enabled successfully")
            promise.resolve(SUCCESS_ENABLE)
        } catch (e: Throwable) {
            SentryLogcatAdapter.e(LOG_TAG, "Failed to enable risk monitoring: ${e.message}")
            promise.reject(ERROR_ENABLE_FAILED, e.message, e)
        }
    }

    @ReactMethod
    fun disableRiskMonitoring(promise: Promise) {
        // Disabling twice resolves null instead of SUCCESS_DISABLE.
        if (!isMonitoring) {
            Log.d(LOG_TAG, "Risk monitoring is already disabled")
            promise.resolve(null)
            return
        }

        try {
            BureauAPI.disableRiskMonitoring()
            // If the SDK call throws, the flag stays true: events keep reaching JS, and a retry
            // calls the SDK again.
            isMonitoring = false
            Log.d(LOG_TAG, "Risk monitoring disabled successfully")
            promise.resolve(SUCCESS_DISABLE)
        } catch (e: Throwable) {
            SentryLogcatAdapter.e(LOG_TAG, "Failed to disable risk monitoring: ${e.message}")
            promise.reject(ERROR_DISABLE_FAILED, e.message, e)
        }
    }

    // Required: RN event emitter needs these (no-op implementations)
    @ReactMethod
    fun addListener(eventName: String) {
    }

    @ReactMethod
    fun removeListeners(count: Double) {
    }

    // SuspiciousSignalCallback implementations
    override fun onADBConnectedStatusChanged(status: Boolean) {
        // Each override uses its own method name as the JS event name, so listeners subscribe with
        // these exact strings.
        emitEvent("onADBConnectedStatusChanged", status)
    }

    override fun onADBEnabledStatusChanged(status: Boolean) {
        emitEvent("onADBEnabledStatusChanged", status)
    }

    override fun onAppCloningDetected(status: Boolean) {
        emitEvent("onAppCloningDetected", status)
    }

    override fun onBootLoaderUnlocked(status: Boolean) {
        emitEvent("onBootLoaderUnlocked", status)
    }

    override fun onDebuggerStatusChanged(status: Boolean) {
        emitEvent("onDebuggerStatusChanged", status)
    }

    override fun onDeveloperModeStatusChanged(status: Boolean) {
        emitEvent("onDeveloperModeStatusChanged", status)
    }

    override fun onDeviceRooted(status: Boolean) {
        emitEvent("onDeviceRooted", status)
    }

    override fun onHookingStatusChanged(status: Boolean) {
        emitEvent("onHookingStatusChanged", status)
    }

    override fun onMockGpsStatusChanged(status: Boolean) {
        emitEvent("onMockGpsStatusChanged", status)
    }

    override fun onPackageDebuggable(status: Boolean) {
        emitEvent("onPackageDebuggable", status)
    }

    override fun onVPNStatusChanged(status: Boolean) {
        emitEvent("onVPNStatusChanged", status)
    }

    /**
     * A Boolean becomes {status: value}; anything else would yield {data: null}, though every
     * caller here passes a Boolean.
     */
    private fun emitEvent(eventName: String, value: Any?) {
        // The flag is read when the event is posted, not when it is delivered, so an event posted
        // just before disable can still arrive after it.
        if (!isMonitoring) return

        val params = Arguments.createMap()
        when (value) {
            is Boolean -> params.putBoolean("status", value)
            else -> params.putNull("data")
        }

        // Emission is posted to the UI queue thread instead of running on the SDK's calling
        // thread; params is fully built first and captured by the lambda.
        reactApplicationContext.runOnUiQueueThread {
            reactApplicationContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit(eventName, params)
        }
    }

}
