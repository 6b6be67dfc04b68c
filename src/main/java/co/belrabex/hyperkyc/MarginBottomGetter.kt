package co.belrabex.hyperkyc

/** Returns the bottom margin of a form UI config. */
object MarginBottomGetter : (co.belrabex.hyperkyc.core.hv.models.DynamicFormUIConfig) -> Any? {
    /**
     * Passes marginBottom through unchanged, so callers must handle a null value.
     */
    override fun invoke(config: co.belrabex.hyperkyc.core.hv.models.DynamicFormUIConfig) = config.marginBottom
}
