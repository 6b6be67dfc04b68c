package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.core.hv.models.DynamicFormUIConfig

/** Reads the right padding of a [DynamicFormUIConfig]. */
object DynamicFormPaddingRightLambda : (DynamicFormUIConfig) -> Any? {
  /**
   * Returned as Any?, so paddingRight's value, null included, passes through unchanged.
   */
  override fun invoke(config: DynamicFormUIConfig): Any? = config.paddingRight
}
