/*
 * Starts an endless shimmer animation on a view that implements ShimmeringView. block builds a
 * lazy async job that turns shimmering on and animates the view's gradientX from 0 to its width
 * every 1500 ms. It keeps the animator in the shared holder. The lazy job runs only when it is
 * awaited on parentScope's main dispatcher. If the view reports ready, that happens at once;
 * otherwise it waits for the view's setup callback.
 */
package co.belrabex.hyperkyc.ui.custom.shimmeringViews

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import co.belrabex.hyperkyc.ShimmerAnimatorHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class ShimmerStartCoroutine(
    private val view: View,
    private val parentScope: CoroutineScope,
    private val animatorHolder: ShimmerAnimatorHolder
) {
    // Builds the shimmer animator, then awaits it on the main thread once the view has finished its own setup
    val block: suspend CoroutineScope.() -> Unit = {
        val animate = async(start = CoroutineStart.LAZY) {
            (view as ShimmeringView).setShimmering(true)
            // Width is read when the job runs, not when block is built. A width of 0 gives an
            // animation from 0 to 0.
            val width = view.width.toFloat()
            animatorHolder.animator = ObjectAnimator.ofFloat(view, "gradientX", 0f, width)
            animatorHolder.animator?.repeatCount = ValueAnimator.INFINITE
            animatorHolder.animator?.setDuration(1500L)
            animatorHolder.animator?.startDelay = 0L
            animatorHolder.animator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                // With INFINITE repeats, this runs only when the animator is stopped from outside.
                // It turns shimmering off, redraws, and clears the holder so the next start builds
                // a fresh animator.
                override fun onAnimationEnd(animation: Animator) {
                    (view as ShimmeringView).setShimmering(false)
                    view.postInvalidateOnAnimation()
                    animatorHolder.animator = null
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            animatorHolder.animator?.start()
        }
        if (!(view as ShimmeringView).isReady()) {
            (view as ShimmeringView).setAnimationSetupCallback(object : ShimmerGradientHelper.AnimationSetupCallback {
                override fun onSetup() {
                    parentScope.launch(Dispatchers.Main) {
                        animate.await()
                    }
                }
            })
        } else {
            parentScope.launch(Dispatchers.Main) {
                animate.await()
            }
        }
    }
}
