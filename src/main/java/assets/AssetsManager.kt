package assets

import android.content.Context
import android.net.Uri
import app.model.SdkInstance
import java.io.File
import java.net.URL

/** The files of HTML campaigns, one folder per campaign under the app's files. */
class AssetsManager(private val context: Context, private val sdkInstance: SdkInstance) {
    fun getAssetsPath(campaignId: String): String = File(context.filesDir, "inapp/html/$campaignId").absolutePath

    /** Downloads each URL into the campaign's folder, unless it is there already; returns how many are there. */
    fun downloadAll(campaignId: String, files: List<String>): Int {
        val folder = File(getAssetsPath(campaignId)).apply { mkdirs() }
        return files.count { url ->
            try {
                val file = File(folder, Uri.parse(url).lastPathSegment ?: "asset")
                if (!file.exists()) {
                    val part = File(folder, "${file.name}.part")
                    URL(url).openStream().use { input -> part.outputStream().use { input.copyTo(it) } }
                    part.renameTo(file)
                }
                true
            } catch (e: Exception) {
                sdkInstance.logger.log(1, e) { "InApp_9.2.0_AssetsManager downloadAll() : $url" }
                false
            }
        }
    }
}
