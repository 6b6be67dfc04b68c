package app.inapp.model

import campaigns.StateUpdate
import org.json.JSONObject
import types.TemplateType

/** A stored campaign: the server's JSON of it and its shown state. */
class InAppCampaignEntity(val campaignId: String, val payload: JSONObject, var state: StateUpdate)

/** A campaign's identity and template, read from its JSON. */
class CampaignMeta(val id: String, val templateTypeName: String, val templateType: TemplateType?, val payload: JSONObject)

class InAppCampaign(val campaign: CampaignMeta, val state: StateUpdate)
