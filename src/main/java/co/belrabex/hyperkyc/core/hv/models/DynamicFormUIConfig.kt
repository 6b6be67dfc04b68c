package co.belrabex.hyperkyc.core.hv.models

/** Spacing of a dynamic form's component, as the workflow's UI config gives it (null: not set). */
data class DynamicFormUIConfig(
    val marginTop: Int? = null,
    val marginRight: Float? = null,
    val marginBottom: Int? = null,
    val paddingRight: Int? = null,
)
