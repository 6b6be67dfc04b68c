package co.belrabex.hyperkyc.data.models

/** One module of a workflow (WorkflowConfig.modules): its id, its type (e.g. "form") and its properties. */
data class WorkflowModule(
    val id: String,
    val type: String,
    val properties: Properties? = null,
) {
    data class Properties(val sections: List<Section> = emptyList()) {
        data class Section(val id: String? = null, val components: List<Component> = emptyList()) {
            data class Component(val id: String? = null, val supportedFiles: List<SupportedFile> = emptyList()) {
                /** A file type a file-pick component accepts. */
                data class SupportedFile(val type: String? = null)
            }
        }
    }
}
