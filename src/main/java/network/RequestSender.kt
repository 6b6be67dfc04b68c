/*
 * Turns typed SDK requests into network calls: each NetworkService method asks ApiManager to build
 * the request, then passes it to a RequestProcessor bound to the same SdkInstance and returns its
 * ApiResponse unchanged. The processor is created once per sender and is the only state it holds.
 * Calls do not depend on each other's order.
 */
package network

import api.report.ReportAddRequest
import api.report.ReportAddResponse
import network.rest.ResponseFailure
import requests.CampaignRequest
import requests.EvaluationRequest
import requests.InAppMetaRequest
import requests.SyncRequest
import requests.TriggerRequest
import model.ApiResponse
import app.model.SdkInstance

internal class RequestSender(
    private val sdkInstance: SdkInstance,
    private val apiManager: ApiManager,
) : NetworkService {

    private val processor = RequestProcessor(sdkInstance)

    override fun postEvaluationRequest(request: EvaluationRequest): ApiResponse {
        val networkRequest = apiManager.buildEvaluationRequest(request)
        return processor.processEvaluationRequest(networkRequest)
    }

    override fun postCampaignRequest(request: CampaignRequest): ApiResponse {
        val networkRequest = apiManager.buildCampaignRequest(request)
        return processor.processCampaignRequest(networkRequest)
    }

    override fun postSyncRequest(request: SyncRequest): ApiResponse {
        val networkRequest = apiManager.buildSyncRequest(request)
        return processor.processSyncRequest(networkRequest)
    }

    override fun fetchCampaignRequest(request: CampaignRequest): ApiResponse {
        val networkRequest = apiManager.buildFetchCampaignRequest(request)
        return processor.processFetchCampaignRequest(networkRequest)
    }

    override fun postInAppMetaRequest(inAppMetaRequest: InAppMetaRequest): ApiResponse {
        val networkRequest = apiManager.buildInAppMetaRequest(inAppMetaRequest)
        return processor.processInAppMetaRequest(networkRequest)
    }

    override fun postTriggerRequest(request: TriggerRequest): ApiResponse {
        val networkRequest = apiManager.buildTriggerRequest(request)
        return processor.processTriggerRequest(networkRequest)
    }

    /**
     * Unlike the interface methods, this one unwraps the ApiResponse: success gives
     * ReportAddResponse(true), and failure carries the response's error code and message.
     */
    fun sendReportAdd(request: ReportAddRequest): ReportAddResponse {
        val response = processor.processReportAddRequest(apiManager.buildReportAddRequest(request))
        // The failure branch reads the message by casting result to ResponseFailure, so a failed
        // response is expected to carry that result type; any other type makes the cast throw.
        return if (response.isSuccess) ReportAddResponse(true) else ReportAddResponse(false, response.errorCode, (response.result as ResponseFailure).errorMessage)
    }
}
