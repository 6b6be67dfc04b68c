package co.belrabex.hyperkyc

import androidx.constraintlayout.widget.ConstraintLayout
import android.widget.FrameLayout
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView

/** Views of hk_activity_main; the root ConstraintLayout is also HKMainActivityContent. */
class MainLayoutBinding(
    val root: ConstraintLayout,
    val HKMainActivityContent: ConstraintLayout,
    val btnCancel: MaterialButton,
    val btnRetry: MaterialButton,
    val flContent: FrameLayout,
    val lavLoader: LottieAnimationView,
    val tvRetryTitle: MaterialTextView
)
