package co.belrabex.hyperkyc.data.models.result

/** The workflow's error codes as the caller sees them. */
object HyperKycError {
    /** HyperSnap's user-cancel code 3 is reported as the workflow's user-cancelled 103. */
    @JvmStatic
    fun mapIfRequired(errorCode: Int?): Int? = if (errorCode == 3) 103 else errorCode
}
