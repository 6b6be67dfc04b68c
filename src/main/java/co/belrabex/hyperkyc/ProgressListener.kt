package co.belrabex.hyperkyc

import android.widget.TextView
import co.belrabex.hyperkyc.data.network.progress.ProgressRequestBody
import kotlinx.coroutines.launch

/**
 * Listens to request progress and shows the uploaded percentage in a text view.
 */
class ProgressListener(
    private val fragment: ProgressHost,
    private val textViewRef: kotlin.jvm.internal.Ref.ObjectRef<TextView>
) : ProgressRequestBody.Listener {
    override fun onProgress(i: Int) {
        // Views may only be changed on the main thread, so each update is posted to
        // Dispatchers.Main.
        fragment.scope.launch(kotlinx.coroutines.Dispatchers.Main) {
            // The ref's element must be set by the time this runs. For example, i = 42 shows
            // "Uploading 42%".
            textViewRef.element!!.text = i.toString().plus("%").let { "Uploading ".plus(it) }
        }
    }
}
