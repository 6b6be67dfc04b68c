/*
 * Declares the Retrofit endpoints for sending encrypted device data, encrypted local signals and
 * analytics batches. Each endpoint is a POST, and the caller supplies headers or the full target
 * URL on every call.
 */
package com.renvelia.devicefingerprint

import com.renvelia.devicefingerprint.models.AnalyticsEvents
import com.renvelia.devicefingerprint.models.EncryptedDeviceData
import com.renvelia.devicefingerprint.models.EncryptedLocalSignals
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Url

interface FingerprintApiService {

  /**
   * The relative path resolves against the Retrofit base URL. The raw Response is returned so
   * callers check status and body themselves.
   */
  @POST("v1/deviceService/deviceData/android")
  suspend fun postDeviceData(
    @Body deviceData: EncryptedDeviceData?,
    @HeaderMap headers: Map<String, String>,
  ): Response<ResponseBody>

  @POST
  suspend fun postLocalSignals(
    @Body localSignals: EncryptedLocalSignals,
    @Url webhookUrl: String
  )

  /**
   * Posts a batch of analytics events to [url] with the given [headers].
   */
  @POST
  suspend fun postAnalyticsEvents(
    @Body records: AnalyticsEvents,
    @HeaderMap headers: Map<String, String>,
    @Url url: String
  ): Response<Void>

}
