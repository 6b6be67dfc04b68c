/*
 * Converts stored campaign rows to parsed campaign paths for trigger evaluation, and back again.
 * Reading loads a module's active rows, parses each stored path string and pairs it with the row's
 * timing fields. Writing turns a path into JSON and then updates or inserts it by campaign id.
 * Errors in either direction are logged and not rethrown.
 */
package trigger.repository

import entity.CampaignEntity
import model.CampaignPathInfo
import trigger.ModuleType
import parser.CampaignPathParser
import app.model.SdkInstance
import storage.CampaignRepository

// All storage operations are forwarded to localRepository.
internal class TriggerEvaluatorRepository(
    private val sdkInstance: SdkInstance,
    private val localRepository: CampaignRepository,
) : CampaignRepository by localRepository {

    private val logTag = "TriggerEvaluator_2.1.0_TriggerEvaluatorRepository"

    fun getActiveCampaignsPathInfo(module: ModuleType): List<CampaignPathInfo> {
        return try {
            sdkInstance.logger.log { "$logTag getActiveCampaignsPathInfo() : module = $module" }
            val activeCampaigns: List<CampaignEntity> = getActiveCampaignsForModule2(module)
            val parser = CampaignPathParser(sdkInstance)
            // Builds one CampaignPathInfo per active row, in the order the repository returned the
            // rows.
            val activeCampaignPaths: List<CampaignPathInfo> = activeCampaigns.map {
                val campaignPath = parser.buildCampaignPath(it.triggerCampaignPath)
                CampaignPathInfo(
                    it.module,
                    it.campaignId,
                    it.campaignExpiryTime,
                    campaignPath,
                    it.primaryEventTime,
                    it.timeForSecondaryEvent,
                    it.lastPrimaryEvent
                )
            }
            sdkInstance.logger.log { "$logTag getActiveCampaignsPathInfo() : activeCampaignPaths = $activeCampaignPaths" }
            activeCampaignPaths
        } catch (e: Throwable) {
            // A single row that fails to parse discards the whole result, so callers get an empty
            // list rather than the rows that did parse.
            sdkInstance.logger.log(1, e) { "$logTag getActiveCampaignsPathInfo() : " }
            emptyList()
        }
    }

    fun saveCampaignForModule(pathInfo: CampaignPathInfo) {
        try {
            sdkInstance.logger.log { "$logTag saveCampaignForModule() : pathInfo = $pathInfo" }
            val json = CampaignPathParser(sdkInstance).campaignPathToJson(pathInfo)
            val campaignEntity = CampaignEntity(
                pathInfo.campaignId,
                pathInfo.module,
                json,
                pathInfo.primaryEventTime,
                pathInfo.campaignExpiryTime,
                pathInfo.timeForSecondaryEvent,
                pathInfo.lastPrimaryEvent
            )
            // The existence check sends a campaign id that is already stored to updateCampaign, so
            // saving the same id twice does not call saveCampaign twice.
            if (isCampaignPathExist2(campaignEntity.campaignId)) {
                updateCampaign(campaignEntity)
            } else {
                saveCampaign(campaignEntity)
            }
        } catch (e: Throwable) {
            // The caller gets no signal that the save failed.
            sdkInstance.logger.log(1, e) { "$logTag saveCampaignForModule() : " }
        }
    }
}
