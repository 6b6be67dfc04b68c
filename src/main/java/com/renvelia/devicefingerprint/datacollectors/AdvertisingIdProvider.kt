package com.renvelia.devicefingerprint.datacollectors

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.renvelia.devicefingerprint.tools.report

internal class AdvertisingIdProvider(
    context: Context
) {

    private val client: AdvertisingIdClient = AdvertisingIdClient(context.applicationContext)

    fun getAdvertisingId(): String {
        return try {
            // Any failure, including a missing id, yields an empty string, never null.
            client.start()
            client.info.id ?: ""
        } catch (t: Throwable) {
            t.report()
            ""
        }
    }

}
