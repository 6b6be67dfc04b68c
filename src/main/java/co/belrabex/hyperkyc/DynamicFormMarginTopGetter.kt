package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.core.hv.models.DynamicFormUIConfig

/**
 * Reads the top margin of a dynamic form UI config.
 */
internal object DynamicFormMarginTopGetter : (DynamicFormUIConfig) -> Int? {
    override fun invoke(config: DynamicFormUIConfig): Int? {
        // Returns null when no top margin is configured; no default is applied.
        return config.marginTop
    }
}
