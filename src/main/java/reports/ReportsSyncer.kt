/*
 * Moves all pending data points into batches, then posts the stored batches in order. Batch
 * numbers come from a counter in the repository that is read and bumped once per batch. The last
 * sync time is set only after the batch the evaluator reports as last in the list is accepted.
 */
package reports

import android.content.Context
import api.report.ApiRequest
import api.report.ReportAddPayload
import api.report.ReportAddRequest
import app.core.CoreEvaluator
import app.core.CoreInstanceManager
import app.model.SdkInstance
import entity.BatchDataEntity
import network.ApiManager
import network.RequestSender
import org.json.JSONArray
import org.json.JSONObject
import utils.currentMillis
import utils.getAuthorizationHandler
import java.util.UUID

/**
 * Sends the tracked data to the engagement server: the data points are moved into numbered
 * batches (BATCH_DATA), then each batch goes as a report-add request and is deleted once the
 * server took it; a refused batch is kept with its retry count and reason, and the rest wait.
 */
internal class ReportsSyncer {
    fun syncData(context: Context, sdkInstance: SdkInstance) {
        val repository = CoreInstanceManager.getRepository(context, sdkInstance)
        val points = repository.getDataPointsBatch(Int.MAX_VALUE)
        // With 250 points and a last batch number of 7, chunks of 100, 100 and 50 become batches
        // 8, 9 and 10. Each batch gets a fresh random bid and retry count 0.
        points.chunked(BATCH_SIZE).forEach { chunk ->
            val number = repository.getLastBatchNumber() + 1
            repository.setLastBatchNumber(number)
            val meta = JSONObject().put("bid", UUID.randomUUID().toString()).put("batch_number", number)
            repository.insertBatch(BatchDataEntity(-1, JSONObject().put("viewsInfo", JSONArray(chunk.map { JSONObject(it.details) }))
                .put("meta", meta), 0, ""))
        }
        // Points are cleared only after all their batches have been inserted, so a failure while
        // inserting leaves the points in place to be batched again.
        if (points.isNotEmpty()) repository.clearDataPoints()
        val sender = RequestSender(sdkInstance, ApiManager(sdkInstance, context.getAuthorizationHandler(sdkInstance)))
        // The stored batches include ones kept from earlier failed syncs, and each batch is sent
        // with its bid as the request id.
        val batches = repository.getBatches(Int.MAX_VALUE)
        batches.forEachIndexed { index, batch ->
            val request = ReportAddRequest(ApiRequest(sdkInstance.instanceInfo.instanceId), batch.payload.getJSONObject("meta").getString("bid"),
                ReportAddPayload(batch.payload, repository.getSdkInfoJson(sdkInstance)), false, ReportAddMeta(false))
            val response = sender.sendReportAdd(request)
            if (!response.isSuccess) {
                sdkInstance.logger.log(1) { "ReportsSyncer syncData() : batch kept, ${response.responseCode} ${response.message}" }
                repository.updateBatch(BatchDataEntity(batch.id, batch.payload, batch.retryCount + 1, response.responseCode.toString()))
                // Stopping at the first refusal leaves this batch and every later one stored for
                // the next sync.
                return
            }
            repository.deleteBatch(batch)
            if (CoreEvaluator().isLastBatch(batches.size.toLong(), index.toLong())) repository.setLastSyncTime(currentMillis())
        }
    }

    companion object {
        private const val BATCH_SIZE = 100
    }
}
