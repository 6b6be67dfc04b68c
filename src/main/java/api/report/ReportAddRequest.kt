/*
 * Extends a base ApiRequest with the flag from reportAddMeta.requestFlag(), plus a request id, a
 * payload and a test-server switch.
 */
package api.report

import reports.ReportAddMeta

internal data class ReportAddRequest(
    private val baseRequest: ApiRequest,
    val requestId: String,
    val reportAddPayload: ReportAddPayload,
    val shouldSendRequestToTestServer: Boolean,
    val reportAddMeta: ReportAddMeta,
) : ApiRequest(baseRequest, reportAddMeta.requestFlag())
