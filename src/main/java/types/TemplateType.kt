package types

/** How a campaign is drawn: HTML, or by the app itself. */
enum class TemplateType { HTML, SELF_HANDLED }
