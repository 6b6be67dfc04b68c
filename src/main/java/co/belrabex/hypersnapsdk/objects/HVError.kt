package co.belrabex.hypersnapsdk.objects

/** An SDK error: a code (3 is a user cancel) and its message. */
data class HVError(val errorCode: Int, val errorMessage: String?)
