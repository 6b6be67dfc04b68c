package parser

import app.model.SdkInstance
import model.CampaignPathInfo
import org.json.JSONObject

/** Turns a campaign path into the JSON stored for it and back. */
class CampaignPathParser(private val sdkInstance: SdkInstance) {
    fun campaignPathToJson(pathInfo: CampaignPathInfo): JSONObject = JSONObject(pathInfo.campaignPath.toString())

    fun buildCampaignPath(json: JSONObject): JSONObject = JSONObject(json.toString())
}
