package assets

import android.content.Context
import android.net.Uri
import app.model.SdkInstance
import java.io.File
import java.net.URL

/** The files of HTML campaigns, one folder per campaign under the app's files. */
class AssetsManager(private val context: Context, private val sdkInstance: SdkInstance) {
    fun getAssetsPath(campaignId: String): String = File(context.filesDir, "inapp/html/$campaignId").absolutePath

    /** Downloads each URL into the campaign's folder; returns how many arrived. */
    fun downloadAll(campaignId: String, files: List<String>): Int {
        val folder = File(getAssetsPath(campaignId)).apply { mkdirs() }
        return files.count { url ->
            try {
                URL(url).openStream().use { input ->
                    File(folder, Uri.parse(url).lastPathSegment ?: "asset").outputStream().use { input.copyTo(it) }
                }
                true
            } catch (e: Exception) {
                sdkInstance.logger.log(1, e) { "InApp_9.2.0_AssetsManager downloadAll() : $url" }
                false
            }
        }
    }
}
