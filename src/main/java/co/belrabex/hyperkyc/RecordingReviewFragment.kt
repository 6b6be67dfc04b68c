package co.belrabex.hyperkyc

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import co.belrabex.hyperkyc.ui.HKMainActivity
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * Review screen of the session recording (arguments: textConfigs, uploadUrl, filePath,
 * showBackButton): the recording's first frame, then Upload (with an upload url: the recording
 * goes there, its progress shown) or Continue (the recording is kept as it is); both end the module.
 */
class RecordingReviewFragment(val stopSessionFlowUiState: WorkflowUIState.StopSessionRecording? = null) : Fragment(), ProgressHost {
    override val scope: CoroutineScope get() = viewLifecycleOwner.lifecycleScope

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val activity = requireActivity() as HKMainActivity
        val state = stopSessionFlowUiState ?: activity.viewModel.uiState.replayCache.last() as WorkflowUIState.StopSessionRecording
        @Suppress("UNCHECKED_CAST")
        val texts = args.getSerializable("textConfigs") as? Map<String, String>
        val filePath = args.getString("filePath")
        val uploadUrl = args.getString("uploadUrl")
        val context = requireContext()
        val status = TextView(context)
        val back = Button(context).apply {
            text = texts?.get("recording_review_back_button_text") ?: getString(R.string.hk_back)
            visibility = if (args.getBoolean("showBackButton")) View.VISIBLE else View.GONE
            @Suppress("DEPRECATION")
            setOnClickListener { activity.onBackPressed() }
        }
        val title = TextView(context).apply { text = texts?.get("recording_review_title") ?: getString(R.string.hk_recording_review_title) }
        val frame = ImageView(context).apply { filePath?.let { setImageBitmap(BitmapFactory.decodeFile(it)) } }
        val action = Button(context).apply {
            if (uploadUrl != null) {
                text = texts?.get("recording_review_upload_button_text") ?: getString(R.string.hk_upload)
                setOnClickListener {
                    isEnabled = false
                    val progress = ProgressListener(this@RecordingReviewFragment, Ref.ObjectRef<TextView>().apply { element = status })
                    activity.uploadRecording(state, state.tag, uploadUrl, filePath, null, progress)
                }
            } else {
                text = texts?.get("recording_review_continue_button_text") ?: getString(R.string.hk_continue)
                setOnClickListener { activity.completeRecording(state, filePath, "yes") }
            }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            listOf(back, title, frame, status, action).forEach { addView(it) }
        }
    }
}
