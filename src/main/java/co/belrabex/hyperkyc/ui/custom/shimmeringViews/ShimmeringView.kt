/*
 * The contract ShimmerStartCoroutine uses for readiness, setup callback and shimmer toggling.
 */
package co.belrabex.hyperkyc.ui.custom.shimmeringViews

interface ShimmeringView {
    fun setShimmering(shimmering: Boolean)
    fun isReady(): Boolean
    fun setAnimationSetupCallback(callback: ShimmerGradientHelper.AnimationSetupCallback)
}
