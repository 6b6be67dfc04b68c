package model

import enums.InAppPosition
import sdk.DebugFlags
import style.ActivityViewModelStoreLookup

/** A campaign ready to be shown. */
open class CampaignPayload(val campaignId: String, val templateType: String)

/** The files an HTML campaign's page refers to (URLs). */
class HtmlAssets(val files: List<String>?)

open class HtmlCampaignPayload(campaignId: String, val html: String, val assets: HtmlAssets?) :
    CampaignPayload(campaignId, "HTML")

/** An HTML campaign shown as a nudge: its view id, position and style. */
class NudgeCampaignPayload(
    campaignId: String, html: String, assets: HtmlAssets?,
    val id: Int, val position: InAppPosition, val style: ActivityViewModelStoreLookup
) : HtmlCampaignPayload(campaignId, html, assets)

/** The device size, status bar height and container margin the views are built for. */
data class ViewCreationMeta(val deviceDimensions: DebugFlags, val statusBarHeight: Int, val containerMargin: Int)

/** Margins in pixels. */
data class Margins(val left: Int, val right: Int, val top: Int, val bottom: Int)

/** Margins as percentages of the screen width (left, right) and height (top, bottom). */
data class InAppMargin(val left: Double, val right: Double, val top: Double, val bottom: Double)
