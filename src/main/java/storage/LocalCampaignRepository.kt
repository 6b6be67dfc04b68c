/*
 * Implements CampaignRepository over TRIGGERED_CAMPAIGN_PATHS through dataAccessor.dbAdapter, with
 * CampaignMapper encoding and decoding rows. Each method catches any Throwable and logs it, then
 * falls back: writes do nothing, and reads return false, an empty list or null. Cursors are mapped
 * inside the try and closed in finally, because the mapper never closes them. Module filters
 * compare the column against module.toString(), while the mapper stores module.name, so the two
 * must give the same text.
 */
package storage

import database.DataAccessor
import database.QueryParams
import database.WhereClause
import trigger.ModuleType
import entity.CampaignEntity
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import db.TriggerTables
import org.json.JSONObject
import app.model.SdkInstance

internal class LocalCampaignRepository(
    context: Context,
    private val dataAccessor: DataAccessor,
    private val sdkInstance: SdkInstance
): CampaignRepository {

    private val tag = "TriggerEvaluator_2.1.0_LocalRepositoryImpl"
    private val mapper = CampaignMapper(context, sdkInstance)

    /**
     * A failed insert is only logged, and the caller gets no signal that the campaign was not
     * stored.
     */
    override fun saveCampaign(campaignEntity: CampaignEntity) {
        try {
            sdkInstance.logger.log { "$tag saveCampaignForModule() : $campaignEntity" }
            dataAccessor.dbAdapter.insert(
                "TRIGGERED_CAMPAIGN_PATHS",
                mapper.toContentValues(campaignEntity)
            )
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag saveCampaignForModule() : " }
        }
    }

    override fun isCampaignPathExist2(campaignId: String): Boolean {
        sdkInstance.logger.log { "$tag isCampaignPathExist() : $campaignId" }
        var cursor: Cursor? = null
        try {
            cursor = dataAccessor.dbAdapter.query(
                "TRIGGERED_CAMPAIGN_PATHS",
                QueryParams(
                    columnNames = TriggerTables.getAllColumns(),
                    whereClause = WhereClause(
                        "campaign_id = ? ",
                        arrayOf(campaignId)
                    )
                )
            )

            // One matching row is enough for true. The finally block still closes the cursor
            // before the value is returned, and any exception falls through to false.
            if (cursor?.moveToFirst() == true) {
                sdkInstance.logger.log { "$tag isCampaignPathExist() : path for $campaignId exists" }
                return true
            }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag isCampaignPathExist() : " }
        } finally {
            cursor?.close()
        }
        sdkInstance.logger.log { "$tag isCampaignPathExist() : path for $campaignId not exists" }
        return false
    }

    override fun getActiveCampaignsForModule2(module: ModuleType): List<CampaignEntity> {
        sdkInstance.logger.log { "$tag getActiveCampaignsForModule() : $module" }
        var cursor: Cursor? = null
        try {
            cursor = dataAccessor.dbAdapter.query(
                "TRIGGERED_CAMPAIGN_PATHS",
                QueryParams(
                    columnNames = TriggerTables.getAllColumns(),
                    whereClause = WhereClause("module = ? ", arrayOf(module.toString()))
                )
            )
            // A decode failure on any single row throws out of the mapper, so the whole list is
            // dropped and an empty list is returned.
            return mapper.getCampaignEntities(cursor)
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag getActiveCampaignsForModule() : " }
        } finally {
            cursor?.close()
        }
        return emptyList()
    }

    override fun getCampaignPath2(
        campaignId: String,
        module: ModuleType
    ): JSONObject? {
        var cursor: Cursor? = null
        try {
            // Only trigger_campaign_path is projected, so the mapper's column 0 is the encrypted
            // path. The filter uses the campaign id alone, and only the first match is read.
            cursor = dataAccessor.dbAdapter
                .query(
                    "TRIGGERED_CAMPAIGN_PATHS",
                    QueryParams(
                        columnNames = arrayOf("trigger_campaign_path"),
                        whereClause = WhereClause(
                            "campaign_id = ?",
                            arrayOf(campaignId)
                        )
                    )
                )
            return mapper.getCampaignPathJson(cursor)
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag getCampaignPath() : " }
        } finally {
            cursor?.close()
        }
        return null
    }

    /**
     * Only the expiry column changes. An unknown id matches no rows and raises no error.
     */
    override fun updateExpiryTime(campaignId: String, expiryTime: Long) {
        try {
            sdkInstance.logger.log { "$tag updateExpiryTimeForCampaign() : $campaignId, $expiryTime" }
            val updateValues = ContentValues().apply {
                put("campaign_expiry_time", expiryTime)
            }
            dataAccessor.dbAdapter.update(
                "TRIGGERED_CAMPAIGN_PATHS",
                updateValues,
                WhereClause("campaign_id = ?", arrayOf(campaignId))
            )
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag updateExpiryTimeForCampaign() : " }
        }
    }

    override fun deleteAllCampaignsForModule2(module: ModuleType) {
        try {
            sdkInstance.logger.log { "$tag deleteAllCampaignsForModule() : $module" }
            dataAccessor.dbAdapter
                .delete(
                    "TRIGGERED_CAMPAIGN_PATHS",
                    WhereClause("module = ? ", arrayOf(module.toString()))
                )
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag deleteAllCampaignsForModule() : " }
        }
    }

    /**
     * Rewrites every mapped column, re-encrypting the path and event, for rows with this id. It
     * does not insert when no row matches.
     */
    override fun updateCampaign(campaignEntity: CampaignEntity) {
        try {
            sdkInstance.logger.log { "$tag updateCampaignForModule() : $campaignEntity" }
            dataAccessor.dbAdapter.update(
                "TRIGGERED_CAMPAIGN_PATHS",
                mapper.toContentValues(campaignEntity),
                WhereClause(
                    "campaign_id = ?",
                    arrayOf(campaignEntity.campaignId)
                )
            )
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag updateCampaignForModule() : " }
        }
    }

    override fun getAllCampaignIdsForModule2(module: ModuleType): List<String> {
        var cursor: Cursor? = null
        try {
            // Projects campaign_id alone to meet getCampaignIds' read of column 0.
            cursor = dataAccessor.dbAdapter
                .query(
                    "TRIGGERED_CAMPAIGN_PATHS",
                    QueryParams(
                        columnNames = arrayOf("campaign_id"),
                        whereClause = WhereClause("module = ? ", arrayOf(module.toString()))
                    )
                )
            return mapper.getCampaignIds(cursor)
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag getAllCampaignIdsForModule() : " }
            // finally still runs after this return, so the cursor is closed on the error path too.
            return emptyList()
        } finally {
            cursor?.close()
        }
    }

    /**
     * Deletes every row with this id, and any error is only logged.
     */
    override fun deleteCampaign2(campaignId: String) {
        try {
            sdkInstance.logger.log { "$tag deleteCampaign() : $campaignId" }
            dataAccessor.dbAdapter.delete(
                "TRIGGERED_CAMPAIGN_PATHS",
                WhereClause("campaign_id = ?", arrayOf(campaignId))
            )
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag deleteCampaign() : " }
        }
    }
}
