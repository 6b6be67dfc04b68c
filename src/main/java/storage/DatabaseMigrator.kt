/*
 * Copies every row of TRIGGERED_CAMPAIGN_PATHS from an unencrypted database into an encrypted one.
 * Each row is decoded by a mapper bound to the unencrypted SdkInstance and re-encoded by one bound
 * to the encrypted instance, so the encrypted columns are decrypted and encrypted again under the
 * target settings. Source rows are left in place.
 */
package storage

import database.QueryParams
import android.content.Context
import android.database.Cursor
import adapter.DbAdapter
import db.TriggerTables
import app.model.SdkInstance

internal class DatabaseMigrator(
    context: Context,
    unencryptedSdkInstance: SdkInstance,
    private val encryptedSdkInstance: SdkInstance,
    private val unencryptedDbAdapter: DbAdapter,
    private val encryptedDbAdapter: DbAdapter,
) {

    private val tag = "TriggerEvaluator_2.1.0_DatabaseMigrationHandler"
    private val unencryptedMapper = CampaignMapper(context, unencryptedSdkInstance)
    private val encryptedMapper = CampaignMapper(context, encryptedSdkInstance)

    fun migrateTriggeredCampaignPaths() {
        var unencryptedCursor: Cursor? = null
        try {
            encryptedSdkInstance.logger.log { "$tag migrateTriggeredCampaignPathForModule() : will migrate data" }
            // Selects all columns with no where clause, so every stored campaign of every module
            // is migrated.
            unencryptedCursor = unencryptedDbAdapter.query(
                "TRIGGERED_CAMPAIGN_PATHS",
                QueryParams(columnNames = TriggerTables.getAllColumns(), whereClause = null)
            )
            unencryptedCursor?.let {
                if (it.moveToFirst()) {
                    do {
                        // Decoding and inserting happen row by row, so nothing is held in memory
                        // beyond the current row.
                        val campaignEntity = unencryptedMapper.cursorToCampaignEntity(it)
                        encryptedDbAdapter.insert(
                            "TRIGGERED_CAMPAIGN_PATHS",
                            encryptedMapper.toContentValues(campaignEntity)
                        )
                    } while (it.moveToNext())
                }
            }
            encryptedSdkInstance.logger.log { "$tag migrateTriggeredCampaignPathForModule() : migration completed" }
        } catch (t: Throwable) {
            encryptedSdkInstance.logger.log(1, t) { "$tag migrateTriggeredCampaignPathForModule() : " }
        } finally {
            // Closed here because the mapper never closes the cursor itself.
            unencryptedCursor?.close()
        }
    }
}
