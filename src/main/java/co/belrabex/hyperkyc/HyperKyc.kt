package co.belrabex.hyperkyc

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import org.json.JSONObject

/** The SDK's entry for the host app: events that a workflow dispatches reach the app through [events]. */
object HyperKyc {
    private val dispatched = MutableSharedFlow<JSONObject>(replay = 16)
    val events: SharedFlow<JSONObject> = dispatched

    /** Hands [event] to the app's collectors; suspends while they are behind. */
    suspend fun dispatchEvent(event: JSONObject) = dispatched.emit(event)
}
