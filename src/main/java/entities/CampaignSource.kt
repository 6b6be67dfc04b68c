package entities

/** What made the in-app module look at its campaigns. */
enum class CampaignSource { APP_OPEN, META_SYNC }
