package co.belrabex.hyperkyc.ui.nfc

/** Keeps the outcome of an NFC read on its fragment. */
class NFCResultCallback(private val fragment: NFCReaderFragment) {
    fun onResult(data: String?, error: String?) {
        fragment.readAttempt++
        fragment.readData = data
        fragment.readError = error
    }
}
