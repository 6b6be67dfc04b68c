package co.belrabex.hyperkyc

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback

/** How the workflow's Lottie loader plays, and its colour. */
object LoggingConfig {
    fun configureAnimation(view: LottieAnimationView) {
        view.repeatCount = LottieDrawable.INFINITE
    }

    fun setAnimationColor(view: LottieAnimationView, color: Int) {
        view.addValueCallback(
            KeyPath("**"), LottieProperty.COLOR_FILTER,
            LottieValueCallback(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP))
        )
    }
}
