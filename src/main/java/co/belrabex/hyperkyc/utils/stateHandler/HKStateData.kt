package co.belrabex.hyperkyc.utils.stateHandler

import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hypersnapsdk.objects.HVError
import co.belrabex.hypersnapsdk.objects.HVResponse
import org.json.JSONObject

/** What a module left behind, saved by module id so that a recreated workflow can pick it up. */
data class HKStateData(
    val hvError: HVError? = null,
    val hvResponse: HVResponse? = null,
    val hvResult: JSONObject? = null,
    val webviewData: HyperKycData.WebviewData? = null
)
