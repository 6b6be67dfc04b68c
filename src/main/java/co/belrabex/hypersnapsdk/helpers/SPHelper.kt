/*
 * Wraps one private SharedPreferences file opened by init. Until init runs, the getters return
 * null or 0 and the setter does nothing.
 */
package co.belrabex.hypersnapsdk.helpers

import android.content.Context
import android.content.SharedPreferences

/** The SDK's stored values: transaction id and attempt counts per endpoint and module. */
object SPHelper {
    private var prefs: SharedPreferences? = null

    @JvmStatic fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences("hv_sdk", Context.MODE_PRIVATE)
    }

    @JvmStatic fun getTransactionID(): String? = prefs?.getString("transactionId", null)

    @JvmStatic fun setTransactionID(id: String?) {
        prefs?.edit()?.putString("transactionId", id)?.apply()
    }

    /**
     * The key joins endpoint and module id with no separator: "/v2/readId" and "front" give
     * "attempts_/v2/readIdfront".
     */
    @JvmStatic fun getAttemptsCountForImage(endpoint: String, moduleId: String): Int =
        prefs?.getInt("attempts_$endpoint$moduleId", 0) ?: 0
}
