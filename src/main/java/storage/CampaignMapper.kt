/*
 * Converts campaign records to and from rows of TRIGGERED_CAMPAIGN_PATHS. toContentValues writes a
 * row, encrypting the campaign path and last primary event with EncryptionUtils under the given
 * SdkInstance, and the cursor readers decrypt those same columns back. The cursor readers start at
 * moveToFirst and never close the cursor, so the caller owns it. It also maps stored in-app
 * campaign entities to InAppCampaign.
 */
package storage

import trigger.ModuleType
import entity.CampaignEntity
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import security.EncryptionUtils
import org.json.JSONObject
import app.inapp.model.CampaignMeta
import app.inapp.model.InAppCampaign
import app.inapp.model.InAppCampaignEntity
import app.model.SdkInstance
import types.TemplateType

internal class CampaignMapper(
    private val context: Context,
    private val sdkInstance: SdkInstance,
) {

    /**
     * The module is stored by enum name and read back with valueOf. A null lastPrimaryEvent is
     * written as an encrypted empty JSON object, so that column always holds ciphertext.
     */
    fun toContentValues(campaignEntity: CampaignEntity): ContentValues {
        return ContentValues().apply {
            put("campaign_id", campaignEntity.campaignId)
            put("module", campaignEntity.module.name)
            put(
                "trigger_campaign_path",
                EncryptionUtils.encrypt(
                    context,
                    sdkInstance,
                    campaignEntity.triggerCampaignPath.toString()
                )
            )
            put("primary_event_time", campaignEntity.primaryEventTime)
            put("campaign_expiry_time", campaignEntity.campaignExpiryTime)
            put("time_for_secondary_event", campaignEntity.timeForSecondaryEvent)
            put(
                "last_primary_event",
                EncryptionUtils.encrypt(
                    context,
                    sdkInstance,
                    EnrichedEventJson.enrichedEventToJson(campaignEntity.lastPrimaryEvent)
                        .toString()
                )
            )
        }
    }

    /**
     * Reads only column 0 of each row, so the query must project campaign_id first. A null or
     * empty cursor gives an empty list.
     */
    fun getCampaignIds(cursor: Cursor?): List<String> {
        cursor?.let {
            if (it.moveToFirst()) {
                val campaignIds = mutableListOf<String>()
                do {
                    val campaignId = it.getString(0)
                    campaignIds.add(campaignId)
                } while (it.moveToNext())
                return campaignIds
            }
        }
        return emptyList()
    }

    fun getCampaignPathJson(cursor: Cursor?): JSONObject? {
        cursor?.let {
            if (it.moveToFirst()) {
                // A null path column returns null before any decryption is tried.
                val campaignPath = it.getString(0) ?: return null
                sdkInstance.logger.log { "cursorToCampaignPath(): Campaign Path: $campaignPath" }
                // A decryption failure or invalid JSON is not caught here and propagates to the
                // caller.
                return JSONObject(EncryptionUtils.decrypt(context, sdkInstance, campaignPath))
            }
        }
        return null
    }

    fun getCampaignEntities(cursor: Cursor?): List<CampaignEntity> {
        cursor?.let {
            if (it.moveToFirst()) {
                val campaignEntities = mutableListOf<CampaignEntity>()
                do {
                    campaignEntities.add(cursorToCampaignEntity(it))
                } while (it.moveToNext())
                return campaignEntities
            }
        }
        return emptyList()
    }

    /**
     * Reads fixed positions 1 to 7 and skips column 0, so the cursor's projection must follow this
     * column order. valueOf throws on a module name that the enum does not define.
     */
    fun cursorToCampaignEntity(cursor: Cursor): CampaignEntity {
        val campaignId = cursor.getString(1)
        val moduleName = cursor.getString(2)
        val module = ModuleType.valueOf(moduleName)
        val decryptedString =
            EncryptionUtils.decrypt(context, sdkInstance, cursor.getString(3))
        val triggerCampaignPath = JSONObject(decryptedString)
        val primaryEventTime = cursor.getLong(4)
        val campaignExpiryTime = cursor.getLong(5)
        val timeForSecondaryEvent = cursor.getLong(6)
        val lastPrimaryEventString =
            EncryptionUtils.decrypt(context, sdkInstance, cursor.getString(7))
        val lastPrimaryEventJson = JSONObject(lastPrimaryEventString)
        // An empty object, as written for a null event, decodes back to a null lastPrimaryEvent.
        val lastPrimaryEvent = EnrichedEventJson.enrichedEventFromJson(lastPrimaryEventJson)

        return CampaignEntity(
            campaignId,
            module,
            triggerCampaignPath,
            primaryEventTime,
            campaignExpiryTime,
            timeForSecondaryEvent,
            lastPrimaryEvent
        )
    }

    /** A stored in-app campaign with its template read from its JSON ("template_type"). */
    fun mapToCampaignEntry(entity: InAppCampaignEntity): InAppCampaign {
        val typeName = entity.payload.optString("template_type")
        // A name that matches no TemplateType leaves the enum field null, while the raw typeName
        // and payload are still kept.
        val meta = CampaignMeta(entity.campaignId, typeName, TemplateType.values().find { it.name == typeName }, entity.payload)
        return InAppCampaign(meta, entity.state)
    }

    /**
     * Output keeps the input order, one entry per entity.
     */
    fun mapToCampaignEntries(entities: List<InAppCampaignEntity>): List<InAppCampaign> = entities.map { mapToCampaignEntry(it) }
}
