package co.belrabex.hyperkyc.data.models.result

import java.io.Serializable

/** What the workflow hands back to its caller in the result Intent ("hyperKycResult"). */
data class HyperKycResult(
    val status: String,
    val transactionId: String?,
    val extras: Map<String, String>?,
    val errorCode: Int?,
    val errorMessage: String?
) : Serializable
