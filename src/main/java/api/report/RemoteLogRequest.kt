/*
 * Wraps an ApiRequest with remote log entries and an optional session id.
 */
package api.report

import logging.RemoteLog

internal class RemoteLogRequest(
    private val request: ApiRequest,
    internal val remoteLogs: List<RemoteLog>,
    internal val sessionId: String?
) : ApiRequest(request)
