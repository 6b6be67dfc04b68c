package network

import model.ApiResponse
import requests.CampaignRequest
import requests.EvaluationRequest
import requests.InAppMetaRequest
import requests.SyncRequest
import requests.TriggerRequest

/** The requests the engagement server takes, each sent and answered in the calling thread. */
interface NetworkService {
    fun postEvaluationRequest(request: EvaluationRequest): ApiResponse
    fun postCampaignRequest(request: CampaignRequest): ApiResponse
    fun postSyncRequest(request: SyncRequest): ApiResponse
    fun fetchCampaignRequest(request: CampaignRequest): ApiResponse
    fun postInAppMetaRequest(inAppMetaRequest: InAppMetaRequest): ApiResponse
    fun postTriggerRequest(request: TriggerRequest): ApiResponse
}
