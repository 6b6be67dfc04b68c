package co.belrabex.hyperkyc

import android.view.View
import androidx.core.view.ViewCompat.requireViewById
import com.airbnb.lottie.LottieAnimationView

/** Views of the config-loading screen: the workflow's loader and retry screen (hk_activity_main). */
class HkConfigLoadingBinding(val root: View, val lavWorkflowLoader: LottieAnimationView, val btnCancel: View) {
    companion object {
        fun bind(view: View) = HkConfigLoadingBinding(view, requireViewById(view, R.id.lavLoader), requireViewById(view, R.id.btnCancel))
    }
}
