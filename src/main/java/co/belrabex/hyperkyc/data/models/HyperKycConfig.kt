package co.belrabex.hyperkyc.data.models

import android.content.Intent
import java.io.Serializable
import java.util.Locale

/**
 * What the caller starts the workflow with, put in the launching Intent under [EXTRA]. Either
 * appId with appKey, or an accessToken. inputs are the workflow's input values by key.
 */
data class HyperKycConfig(
    val appId: String? = null,
    val appKey: String? = null,
    val accessToken: String? = null,
    val workflowId: String? = null,
    val transactionId: String? = null,
    val uniqueId: String? = null,
    val inputs: Map<String, Any?> = emptyMap(),
    val metadataMap: Map<String, String> = emptyMap(),
    val useLocation: Boolean = false,
    val language: String? = null
) : Serializable {
    val isAppIdAppKeyInit: Boolean get() = !appKey.isNullOrEmpty()

    fun resolveLanguage(): String = language ?: Locale.getDefault().language

    companion object {
        const val EXTRA = "hyperKycConfig"

        @JvmStatic
        fun from(intent: Intent?): HyperKycConfig =
            intent?.getSerializableExtra(EXTRA) as? HyperKycConfig ?: HyperKycConfig()
    }
}
