package selfhandled

/** A campaign the app draws itself: its id and the payload the app gets. */
class CampaignData(val campaignId: String, val payload: String)

class SelfHandledData(val campaignData: CampaignData)

class SelfHandledCampaignsData(val campaigns: List<SelfHandledData>)
