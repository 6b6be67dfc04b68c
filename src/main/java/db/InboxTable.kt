package db

/** The MESSAGES table (inbox): the columns the entity mapper writes. */
object InboxTable {
    const val CREATE = "CREATE TABLE IF NOT EXISTS MESSAGES (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg TEXT, gtime INTEGER, msgclicked INTEGER DEFAULT 0, msgttl INTEGER, msg_tag TEXT, campaign_id TEXT)"
}
