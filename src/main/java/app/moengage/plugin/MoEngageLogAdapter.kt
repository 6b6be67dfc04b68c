package app.moengage.plugin

import Ea.b_2
import wa.e_2
import wa.h_2

/**
 * Log filter for plugin logs. The below implementation makes sure that plugin logs are filtered based on sdk logging data
 * */
internal class MoEngageLogAdapter : e_2 {

    override fun a(logLevel: Int): Boolean {
        val moEngageSdkState = na.e_2.a
        // logLevel is ignored; only the SDK state and h_2.i() decide whether to log.
        return moEngageSdkState.f() && (moEngageSdkState.b() || h_2.i())
    }

    override fun b(logLevel: Int, tag: String, subTag: String, message: String, logData: List<b_2>, throwable: Throwable?) {
        // Any failure while writing is swallowed, so logging never throws to the caller.
        kotlin.runCatching {
            h_2.k(logLevel, tag, subTag, message, throwable)
        }
    }
}
