/*
 * Builds and caches one Retrofit instance per base URL, each with its own OkHttpClient whose
 * interceptors run in order: logging at level NONE, gzip, then retry. The timeout applies to
 * connect, read and write, and it takes effect only when a URL is first seen. Later calls with a
 * different timeout get the cached client. Any failure while building is rethrown as an
 * IllegalArgumentException that names the URL.
 */
package com.renvelia.network

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RestClientFactory {

    private val clientCache = ConcurrentHashMap<String, AtomicReference<Retrofit>>()

    fun getClient(baseUrl: String, timeOutInMs: Long = 120000): Retrofit {
        try {
            // Two threads can both build a client for a new URL. putIfAbsent keeps the first one
            // stored, so every caller then gets that same instance.
            if (!clientCache.containsKey(baseUrl)) {
                val loggingInterceptor = HttpLoggingInterceptor().apply {
                    setLevel(HttpLoggingInterceptor.Level.NONE)
                }
                val builder = OkHttpClient.Builder()
                    .addInterceptor(loggingInterceptor)
                    .addInterceptor(GzipRequestInterceptor())
                    .addInterceptor { chain -> retryOnFailure(chain) }
                    .connectTimeout(timeOutInMs, TimeUnit.MILLISECONDS)
                    .readTimeout(timeOutInMs, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeOutInMs, TimeUnit.MILLISECONDS)

                val client = builder.build()
                val retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build()

                clientCache.putIfAbsent(baseUrl, AtomicReference(retrofit))
            }

            // The entry is non-null here because it was stored above or by an earlier call.
            return clientCache[baseUrl]!!.get()
        } catch (e: Exception) {
            throw IllegalArgumentException(
                "Invalid base url hence can't create rest client $baseUrl",
                e
            )
        }
    }

    private fun retryOnFailure(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // The first attempt is not counted as a retry, so at most four requests are made.
        var response = chain.proceed(request)
        var retries = 0

        // Any non-2xx response is retried. For example, four 500 responses in a row make four
        // requests, and the last response is returned. Exceptions thrown by proceed are not
        // retried and propagate to the caller.
        while (!response.isSuccessful && retries < 3) {
            retries++
            response.close()
            response = chain.proceed(request)
        }
        return response
    }
}
