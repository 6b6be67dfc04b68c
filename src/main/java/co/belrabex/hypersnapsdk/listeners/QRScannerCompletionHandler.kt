package co.belrabex.hypersnapsdk.listeners

import co.belrabex.hypersnapsdk.objects.HVError
import org.json.JSONObject

/** Told the end of a QR or barcode scan: an error, or the decoded result. */
interface QRScannerCompletionHandler {
    fun onResult(e: HVError?, result: JSONObject?)
}
