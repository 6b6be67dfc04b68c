package com.renvelia.network

import ii.A_2
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kh.B_2
import kh.F_2
import kh.w_2

object RestClientFactory {

    /**
     * One client per base URL: the timeout given on the first call for a URL is kept, and later
     * timeouts for it are ignored.
     */
    private val clientCache = ConcurrentHashMap<String, AtomicReference<A_2>>()

    /**
     * The default of 120000 ms is two minutes and is used for all three timeouts.
     */
    fun getClient(baseUrl: String, timeOutInMs: Long = 120000): A_2 {
        try {
            if (!clientCache.containsKey(baseUrl)) {
                val loggingInterceptor = Ah.a_2().apply {
                    b(Ah.a_2.a_3.NONE)
                }
                val builder = B_2.a_2()
                    .a(loggingInterceptor)
                    .a(GzipRequestInterceptor())
                    .a { chain -> retryOnFailure(chain) }
                    .T(timeOutInMs, TimeUnit.MILLISECONDS)
                    .g(timeOutInMs, TimeUnit.MILLISECONDS)
                    .r0(timeOutInMs, TimeUnit.MILLISECONDS)

                val client = builder.c()
                val retrofit = A_2.b_2()
                    .b(baseUrl)
                    .a(ji.a_2.f())
                    .f(client)
                    .d()

                clientCache[baseUrl] = AtomicReference(retrofit)
            }

            return clientCache[baseUrl]!!.get()
        } catch (e: Exception) {
            // Any failure while building is reported as an invalid base URL, with the cause
            // attached.
            throw IllegalArgumentException(
                "Invalid base url hence can't create rest client $baseUrl",
                e
            )
        }
    }

    /**
     * Unsuccessful responses are retried up to 3 times, so at most 4 attempts. Each discarded
     * response is closed first. Exceptions are not retried.
     */
    private fun retryOnFailure(chain: w_2.a_2): F_2 {
        val request = chain.s()
        var response = chain.a(request)
        var retries = 0

        while (!response.isSuccessful && retries < 3) {
            retries++
            response.close()
            response = chain.a(request)
        }
        return response
    }
}
