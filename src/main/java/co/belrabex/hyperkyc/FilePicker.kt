package co.belrabex.hyperkyc

import android.net.Uri

/** File picking for form file components. */
object FilePicker {
    /** Receives the uris the person picked. */
    interface FilePickerCallbacks {
        fun addPickedFiles(uris: List<Uri>)
    }
}
