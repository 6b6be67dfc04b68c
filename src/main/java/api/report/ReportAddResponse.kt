/*
 * Result of a report-add call; the code defaults to 200 and the message to an empty string.
 */
package api.report

internal data class ReportAddResponse(
    val isSuccess: Boolean,
    val responseCode: Int = 200,
    val message: String? = ""
)
