package co.belrabex.hyperkyc.ui.custom

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.motion.widget.MotionLayout

/** The country picker's root: a MotionLayout whose end state opens the search. */
class ClickableMotionLayout(context: Context, attrs: AttributeSet?) : MotionLayout(context, attrs)
