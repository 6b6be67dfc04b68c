package db

/** The TRIGGERED_CAMPAIGN_PATHS table: its columns in the order the campaign mapper reads them. */
object TriggerTables {
    const val CREATE = "CREATE TABLE IF NOT EXISTS TRIGGERED_CAMPAIGN_PATHS (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
        "campaign_id TEXT, module TEXT, trigger_campaign_path TEXT, primary_event_time INTEGER, " +
        "campaign_expiry_time INTEGER, time_for_secondary_event INTEGER, last_primary_event TEXT)"

    fun getAllColumns() = arrayOf(
        "_id", "campaign_id", "module", "trigger_campaign_path", "primary_event_time", "campaign_expiry_time",
        "time_for_secondary_event", "last_primary_event"
    )
}
