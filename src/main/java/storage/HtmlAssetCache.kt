package storage

import android.content.Context
import app.model.SdkInstance
import assets.AssetsManager
import java.io.File

/** Deletes the asset folders of campaigns that are no longer valid. */
internal class HtmlAssetCache(private val context: Context, private val sdkInstance: SdkInstance) {
    fun clearAssets(validCampaigns: Set<String>) {
        val root = File(AssetsManager(context, sdkInstance).getAssetsPath("")).listFiles() ?: return
        root.filter { it.name !in validCampaigns }.forEach { it.deleteRecursively() }
    }
}
