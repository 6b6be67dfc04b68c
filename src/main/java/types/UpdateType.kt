package types

/** What happened to a campaign. */
enum class UpdateType { SHOWN, CLICKED, DISMISSED }
