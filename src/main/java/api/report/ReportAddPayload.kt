/*
 * Holds the batch JSON and the query parameter JSON of a report-add call.
 */
package api.report

import org.json.JSONObject

internal data class ReportAddPayload(
    internal val batchData: JSONObject,
    internal val queryParams: JSONObject
)
