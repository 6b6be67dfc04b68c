/*
 * Passes a picked-URI result to the callback; anything that is not a List throws
 * ClassCastException.
 */
package co.belrabex.hyperkyc

import android.net.Uri

class UriListCallbackAction(private val callback: FilePicker.FilePickerCallbacks) : (Any?) -> Unit {
    override fun invoke(uris: Any?) {
        callback.addPickedFiles(uris as List<Uri>)
    }
}
