/*
 * Applies the HyperSnap UI config to the main activity. The loader animation is set up first, then
 * the background image is loaded, and finally the loader is tinted with the configured primary
 * animation colour when that colour can be normalised.
 */
package co.belrabex.hyperkyc.ui

import co.belrabex.hyperkyc.DebugFlags
import co.belrabex.hypersnapsdk.HyperSnapSDK
import com.airbnb.lottie.LottieAnimationView

internal class BackgroundColorApplier(private val activity: HKMainActivity, private val view: LottieAnimationView) {

    suspend operator fun invoke() {

        co.belrabex.hyperkyc.LoggingConfig.configureAnimation(view)

        val backgroundImage =  HyperSnapSDK.getInstance().hyperSnapSDKConfig?.uiConfig?.backgroundImage

        // A missing config or UI section yields null here, and that null is still passed on to the
        // activity.
        activity.loadBackgroundImage(backgroundImage)

        HyperSnapSDK.getInstance().hyperSnapSDKConfig.uiConfig?.colors?.animationPrimaryColor?.let { primary ->
            val normalized = DebugFlags.normalizeColor(primary)
            // Tinting is skipped when the colour cannot be normalised, so the animation keeps the
            // setup done above.
            if (normalized == null) return@let
            co.belrabex.hyperkyc.LoggingConfig.setAnimationColor(view, normalized)
        }
    }
}

/** The HyperSnap UI config's loader and background, applied to the activity's views on the main thread. */
internal suspend fun applyHKUIConfig(activity: HKMainActivity) = co.belrabex.hyperkyc.CoroutineRunner.runOnMain {
    BackgroundColorApplier(activity, activity.binding.lavLoader)()
}
