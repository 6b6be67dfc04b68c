package storage

import trigger.ModuleType
import entity.CampaignEntity
import org.json.JSONObject

/**
 * Contract for storing trigger campaign records keyed by campaign id and grouped by module: save,
 * update, expiry change, lookups of paths, ids and module records, and single or per-module
 * deletes.
 */
internal interface CampaignRepository {
    fun saveCampaign(campaignEntity: CampaignEntity)
    fun isCampaignPathExist2(campaignId: String): Boolean
    fun getActiveCampaignsForModule2(module: ModuleType): List<CampaignEntity>
    fun getCampaignPath2(
        campaignId: String,
        module: ModuleType,
    ): JSONObject?

    fun updateExpiryTime(
        campaignId: String,
        expiryTime: Long,
    )

    fun deleteAllCampaignsForModule2(module: ModuleType)
    fun updateCampaign(campaignEntity: CampaignEntity)
    fun getAllCampaignIdsForModule2(module: ModuleType): List<String>
    fun deleteCampaign2(campaignId: String)
}
