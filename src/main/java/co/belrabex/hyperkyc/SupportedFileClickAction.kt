/*
 * Click handler for a supported-file choice that starts saving it in the view model's scope and
 * closes the dialog.
 */
package co.belrabex.hyperkyc

import androidx.lifecycle.viewModelScope
import co.belrabex.hyperkyc.data.models.WorkflowModule
import kotlinx.coroutines.launch

class SupportedFileClickAction(
    private val fragment: SupportedFileDialog,
    private val supportedFile: WorkflowModule.Properties.Section.Component.SupportedFile,
) : () -> Unit {

    override fun invoke() {
        val viewModel = fragment.viewModel
        val componentId = fragment.componentId
        viewModel.viewModelScope.launch {
            saveSupportedFileAction(viewModel, componentId, supportedFile)
        }
        // The dialog closes without waiting; the save runs on in the view model's scope.
        fragment.dismissAllowingStateLoss()
    }
}
