/*
 * Runs the in-app work done when the app opens. onAppOpen first checks the stored lastClearTime.
 * When it is stale, onAppOpen keeps the ids of HTML-template campaigns in the repository, has
 * HtmlAssetCache clear assets with those ids as the valid set, and stores the new clear time. It
 * then tells the meta handler about the app open and has it process campaigns for the APP_OPEN
 * source. Any Throwable is logged and not rethrown.
 */
package inapp.state

import entities.CampaignSource
import types.TemplateType
import storage.CampaignMapper
import storage.HtmlAssetCache
import android.content.Context
import app.inapp.sync.SdkInstanceRegistry
import utils.TimeUtils
import app.model.SdkInstance

class AppOpenHandler(private val context: Context, private val sdkInstance: SdkInstance) {

    private val tag = "InApp_9.2.0_AppOpenHandler"

    private val repository = SdkInstanceRegistry.getInAppHandler(context, sdkInstance)

    private fun isCacheExpired(currentTime: Long): Boolean {
        // Expired once the time is more than 900 past lastClearTime: with lastClearTime 1000, a
        // time of 1901 clears and 1900 does not.
        return repository.lastClearTime + 900L < currentTime
    }

    private fun clearHtmlAssetsCache() {
        sdkInstance.logger.log { "$tag clearHtmlAssetsCache() : clearing html assets" }
        val campaignList = repository.getAllCampaigns()

        val uniqueIds = CampaignMapper(context, sdkInstance)
            .mapToCampaignEntries(campaignList)
            .filter { it.campaign.templateType == TemplateType.HTML }
            .map { it.campaign.id }
            .toSet()

        HtmlAssetCache(context, sdkInstance).clearAssets(validCampaigns = uniqueIds)
    }

    fun onAppOpen() {
        try {
            sdkInstance.logger.log { "$tag onAppOpen() : Processing app open" }

            val time = TimeUtils.currentTimeMillis()

            if (isCacheExpired(time)) {
                clearHtmlAssetsCache()
                repository.lastClearTime = time
            }

            SdkInstanceRegistry.getMetaHandler(sdkInstance).updateAppOpen(context)

            SdkInstanceRegistry.getMetaHandler(sdkInstance).processCampaigns(
                context = context,
                source = CampaignSource.APP_OPEN
            )
        } catch (error: Throwable) {
            sdkInstance.logger.log(1, error) { "$tag onAppOpen() : " }
        }
    }
}
