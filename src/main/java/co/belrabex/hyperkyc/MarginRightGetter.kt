/*
 * Reads marginRight from a DynamicFormUIConfig as a function object; a null value passes through
 * unchanged.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.core.hv.models.DynamicFormUIConfig

object MarginRightGetter : (DynamicFormUIConfig) -> Float? {
    override fun invoke(config: DynamicFormUIConfig): Float? {
        return config.marginRight
    }
}
