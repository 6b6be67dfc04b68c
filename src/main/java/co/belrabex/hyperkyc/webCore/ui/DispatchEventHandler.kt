package co.belrabex.hyperkyc.webCore.ui

import co.belrabex.hyperkyc.HyperKyc

import org.json.JSONObject

class DispatchEventHandler(private val jsonObject: JSONObject) {
    /**
     * This suspends until HyperKyc.dispatchEvent returns, and the JSON object is passed exactly as
     * given.
     */
    suspend fun invoke() {
        // wait for the event dispatch call to complete
        HyperKyc.dispatchEvent(jsonObject)

    }
}
