package app.sync

/** Why a sync runs: at once for a changed user, or on app open when the interval allows it. */
enum class SyncType { IMMEDIATE, APP_OPEN }
