/*
 * Holds one process-wide SDK object whose config init fills in and getInstance exposes. init sets
 * up stored preferences and the analytics tracker first, then checks the credentials. Only when
 * they pass does it write them into the config and set the volatile initialised flag.
 * prefetchConfigs runs on its own background thread and remembers, per app id, when a config was
 * last fetched. Repeat calls within the time limit skip the network, and what is fetched goes into
 * the shared SDKInternalConfig.
 */
package co.belrabex.hypersnapsdk

import android.content.Context
import co.belrabex.hypersnapsdk.data.DataRepository
import co.belrabex.hypersnapsdk.helpers.SDKInternalConfig
import co.belrabex.hypersnapsdk.helpers.SPHelper
import co.belrabex.hypersnapsdk.objects.ExternalConfigs
import co.belrabex.hypersnapsdk.objects.HVError
import co.belrabex.hypersnapsdk.utils.TestUtils
import org.json.JSONObject
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * The HyperSnap SDK: initialised once with an app id and an app key or access token; its analytics
 * listener is told the SDK's events.
 */
class HyperSnapSDK private constructor() {
    enum class HyperSnapRegion { INDIA, ASIA_PACIFIC, UNITED_STATES }

    /** The UI config: background image and colours. */
    open class UIConfig(val backgroundImage: String? = null, val colors: Colors? = null, val clientLogo: String? = null) {
        class Colors(
            val animationPrimaryColor: String? = null, val titleTextColor: String? = null, val descriptionTextColor: String? = null
        )
    }

    /**
     * Defaults are the India region, every flag off, and each timeout 120.
     */
    class HyperSnapSDKConfig {
        var appId: String? = null
        var appKey: String? = null
        var accessToken: String? = null
        var hyperSnapRegion = HyperSnapRegion.INDIA
        var externalConfigs: ExternalConfigs? = null
        var uiConfig: UIConfig? = null
        var isShouldEnableSSLPinning = false
        var isShouldUseSignature = false
        var isShouldLogOnlyErrors = false
        var isShouldReturnRawResponse = false
        var isShouldUseSensorBiometrics = false
        var isShouldUseLocation = false
        var connectTimeOut = 120L
        var readTimeOut = 120L
        var writeTimeOut = 120L
    }

    val hyperSnapSDKConfig = HyperSnapSDKConfig()
    /**
     * Only init sets this, and it does so before checking the credentials, so even a rejected init
     * leaves a listener that reports the error.
     */
    var analyticsListener: AnalyticsListener? = null
        private set

    fun setUiConfig(context: Context, uiConfig: UIConfig?) {
        hyperSnapSDKConfig.uiConfig = uiConfig
    }

    companion object {
        private val instance = HyperSnapSDK()
        /**
         * Volatile, so a thread calling isInitialised sees the value init last wrote.
         */
        @Volatile private var initialised = false
        /**
         * Holds the last successful fetch time in milliseconds for each app id. Only prefetch
         * tasks touch it, and they run one at a time on the single prefetcher thread.
         */
        private val fetchedAt = HashMap<String, Long>()
        /**
         * One worker thread, so prefetch calls queue up and run in submission order.
         */
        private val prefetcher = Executors.newSingleThreadExecutor()

        @JvmStatic fun getInstance() = instance
        @JvmStatic fun isInitialised() = initialised

        /**
         * Initialises the SDK with [appId] and an [appKey] or an [accessToken]; returns the error,
         * or null once initialised.
         */
        @JvmStatic fun init(
            context: Context, appId: String?, appKey: String?, accessToken: String?,
            region: HyperSnapRegion, externalConfigs: ExternalConfigs?
        ): HVError? {
            // Only the application context is passed on, never the caller's own context.
            val ctx = context.applicationContext
            SPHelper.init(ctx)
            TestUtils.setContext(ctx)
            val listener = AnalyticsTracker.getInstance(ctx, appId)
            instance.analyticsListener = listener
            // Needs an app id plus at least one of key or token. For example, id "a" with only a
            // token passes; id "a" with an empty key and a null token fails with code 11.
            if (appId.isNullOrEmpty() || (appKey.isNullOrEmpty() && accessToken.isNullOrEmpty())) {
                val error = HVError(11, "appId and an appKey or accessToken are required")
                listener.trackSdkInitError(error.errorMessage)
                return error
            }
            with(instance.hyperSnapSDKConfig) {
                this.appId = appId
                this.appKey = appKey
                this.accessToken = accessToken
                hyperSnapRegion = region
                this.externalConfigs = externalConfigs
            }
            // Set only after the config is written, so a reader that sees true also sees the
            // credentials.
            initialised = true
            listener.trackSdkInitialised()
            return null
        }

        /**
         * Fetches the remote config of each app id from the config server (setting
         * `hypersnap.config.url`) in the background, unless it was fetched less than [ttlSeconds]
         * ago. The config says whether analytics are logged for this user and where to.
         */
        @JvmStatic fun prefetchConfigs(context: Context, appIds: List<String>, ttlSeconds: Long): Future<*> =
            prefetcher.submit(Callable {
                // With the system property unset, the task ends at once and fetches nothing.
                val url = System.getProperty("hypersnap.config.url") ?: return@Callable
                for (appId in appIds) {
                    val now = System.currentTimeMillis()
                    // With ttlSeconds 60, an id fetched 30000 ms ago is skipped and one fetched
                    // 61000 ms ago is fetched again.
                    if (fetchedAt[appId]?.let { now - it < ttlSeconds * 1000 } == true) continue
                    // A failed fetch records no time, so the next call tries that id again.
                    val config = DataRepository.getInstance().fetchRemoteConfig(url, appId)?.let(::JSONObject) ?: continue
                    fetchedAt[appId] = now
                    // Every app id writes the same shared settings, so the last id fetched in the
                    // loop decides them. A missing or empty analyticsUrl becomes null, and
                    // postAnalyticsData then sends nothing.
                    SDKInternalConfig.getInstance().isShouldLogAnalyticsForThisUser = config.optBoolean("shouldLogAnalytics")
                    SDKInternalConfig.getInstance().analyticsTrackerService = config.optString("analyticsUrl").ifEmpty { null }
                }
            })
    }
}
