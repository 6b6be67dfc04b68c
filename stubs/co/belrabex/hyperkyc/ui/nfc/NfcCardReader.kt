// Stand-in for the NFC chip reader (a device): the card is a JSON file of test data.
package co.belrabex.hyperkyc.ui.nfc

import android.content.Intent
import android.nfc.NfcAdapter
import org.json.JSONObject
import java.io.File

/**
 * A tag intent brings the card named by the setting `hyperkyc.nfcCard` (a JSON file
 * `{"keys":{...},"data":{...}}`) into the field. The chip opens only when [parseIntent]'s
 * authentication matches its keys; no card file means the card left the field.
 */
class NfcCardReader {
    fun parseIntent(intent: Intent, authentication: Map<String, String>, callback: NFCResultCallback) {
        if (intent.action != NfcAdapter.ACTION_TECH_DISCOVERED && intent.action != NfcAdapter.ACTION_TAG_DISCOVERED) return
        val file = System.getProperty("hyperkyc.nfcCard")?.let(::File)
        if (file == null || !file.isFile) return callback.onCardDisconnected()
        val card = JSONObject(file.readText())
        val keys = card.getJSONObject("keys")
        val opened = keys.keys().asSequence().all { authentication[it] == keys.getString(it) }
        if (opened) callback.onResult(card.getJSONObject("data"))
        else callback.onError(121, "Authentication with the card failed")
    }
}
