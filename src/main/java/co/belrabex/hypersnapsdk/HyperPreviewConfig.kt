/*
 * Holds four preview options as flags; each stays false unless the caller sets it.
 */
package co.belrabex.hypersnapsdk

data class HyperPreviewConfig(
    val needPreviewCallback: Boolean = false,
    val highResolution: Boolean = false,
    val enhancedFeatures: Boolean = false,
    val randomiseResolution: Boolean = false
)
