package co.belrabex.hypersnapsdk.objects

/** A capture or API response: the server's action and how many attempts led to it. */
data class HVResponse(var action: String? = null, var attemptsCount: Int = 0)
