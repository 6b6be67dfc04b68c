/*
 * An event naming the form component that asked to pick a file and the file kind it supports.
 */
package co.belrabex.hyperkyc.ui.form.models

import androidx.annotation.Keep
import co.belrabex.hyperkyc.data.models.WorkflowModule

@Keep
data class FormFilePickUIEvent(
    val componentId: String,
    val supportedFile: WorkflowModule.Properties.Section.Component.SupportedFile,
)
