package co.belrabex.hypersnapsdk.data

import android.content.Context
import co.belrabex.hypersnapsdk.helpers.SDKInternalConfig
import co.belrabex.hypersnapsdk.utils.HVLogUtils
import com.google.gson.Gson
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

/** The SDK's calls to its servers. */
class DataRepository private constructor() {
    private val client = OkHttpClient()

    /** Posts one analytics event as JSON to the analytics service, in the background. */
    fun postAnalyticsData(context: Context, appId: String?, properties: Map<String, Any?>) {
        val url = SDKInternalConfig.getInstance().analyticsTrackerService ?: return
        val request = Request.Builder().url(url).header("appId", appId ?: "")
            .post(Gson().toJson(properties).toRequestBody("application/json".toMediaType())).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                HVLogUtils.e(TAG, "postAnalyticsData() failed", e)
            }

            override fun onResponse(call: Call, response: Response) = response.close()
        })
    }

    /** Fetches the SDK's remote config of [appId] from [configUrl]; null when it can't be had. */
    fun fetchRemoteConfig(configUrl: String, appId: String): String? = runCatching {
        client.newCall(Request.Builder().url("$configUrl/$appId").build()).execute().use {
            if (it.isSuccessful) it.body?.string() else null
        }
    }.getOrNull()

    companion object {
        private const val TAG = "DataRepository"
        private val instance = DataRepository()
        @JvmStatic fun getInstance() = instance
    }
}
