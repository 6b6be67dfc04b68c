/*
 * Takes touch events away from child views while interceptTouch is true, so this layout receives
 * them itself; otherwise LinearLayout's normal interception applies.
 */
package co.belrabex.hyperkyc.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

open class ClickableLinearLayout(
    context: Context?,
    attrs: AttributeSet
) : LinearLayout(context, attrs) {

    var interceptTouch: Boolean = false

    final override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (interceptTouch) true
        else super.onInterceptTouchEvent(ev)
    }
}
