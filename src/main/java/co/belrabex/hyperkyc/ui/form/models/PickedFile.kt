package co.belrabex.hyperkyc.ui.form.models

import android.net.Uri

/** A file picked for a form component: where it came from, its local copy, its extension and the error found in it, if any. */
data class PickedFile(
    val uri: Uri? = null,
    val localPath: String? = null,
    val extension: String? = null,
    val error: String? = null,
) {
    fun hasError(): Boolean = error != null
}
