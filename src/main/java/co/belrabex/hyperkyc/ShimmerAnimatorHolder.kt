package co.belrabex.hyperkyc

import android.animation.ObjectAnimator

/** Holds the running shimmer animator of a view, so it can be ended and dropped when the shimmer stops. */
class ShimmerAnimatorHolder {
    var animator: ObjectAnimator? = null
}
