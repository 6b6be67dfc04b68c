package co.belrabex.hyperkyc

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import co.belrabex.hyperkyc.data.models.WorkflowModule.Properties.Section.Component.SupportedFile
import co.belrabex.hyperkyc.ui.form.models.FormFilePickUIEvent
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson

/**
 * Lists the file types a form component takes (arguments "componentId" and "supportedFiles", a
 * JSON array); choosing one asks for such a file ([SupportedFileClickAction]).
 */
class SupportedFileDialog : DialogFragment() {
    internal val viewModel: FormFilePickViewModel by activityViewModels()
    val componentId: String get() = requireArguments().getString("componentId")!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            Gson().fromJson(requireArguments().getString("supportedFiles"), Array<SupportedFile>::class.java).forEach { file ->
                addView(MaterialButton(context).apply {
                    text = file.type
                    setOnClickListener { SupportedFileClickAction(this@SupportedFileDialog, file)() }
                })
            }
        }
}

/** Asks the form's host for a file of [supportedFile]'s type for component [componentId]. */
internal suspend fun saveSupportedFileAction(viewModel: FormFilePickViewModel, componentId: String, supportedFile: SupportedFile) =
    viewModel.uiEvents.emit(FormFilePickUIEvent(componentId, supportedFile))
