/*
 * Holds the paint, matrix and colours for a shimmer over a view and rebuilds a linear gradient
 * shader onto that paint. The paint is the caller's own TextPaint, so setting the shader changes
 * how that text is drawn. The colour setters rebuild the shader only while isRunning is true;
 * otherwise a new colour waits for the next updateShader call.
 */
package co.belrabex.hyperkyc.ui.custom.shimmeringViews

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.text.TextPaint
import android.view.View

class ShimmerGradientHelper(
    val view: View,
    textPaint: TextPaint
) {
    val paint: Paint
    val matrix: Matrix
    var gradient: LinearGradient? = null
    var baseColor = 0
        set(value) {
            field = value
            if (isRunning) {
                updateShader()
            }
        }
        get() = field
    var highlightColor = -0x1
        set(value) {
            field = value
            if (isRunning) {
                updateShader()
            }

        }
        get() = field

    fun clearHighlight() {
        // A fully transparent highlight leaves the gradient showing only the base colour.
        highlightColor = Color.argb(0, 0, 0, 0)
    }

    init {
        this.paint = textPaint
        matrix = Matrix()
    }

    var isEnabled: Boolean = false

    var isRunning = false

    var callback: AnimationSetupCallback? = null

    // Gradient spans one view width to the left: base, highlight, base
    fun updateShader() {
        val width = view.width
        // With width 200 the gradient runs from x=-200 to x=0, with the highlight at x=-100. CLAMP
        // extends baseColor past both ends.
        gradient = LinearGradient(
            -width.toFloat(), 0f,
            0f, 0f,
            intArrayOf(baseColor, highlightColor, baseColor),
            floatArrayOf(0f, 0.5f, 1f), Shader.TileMode.CLAMP
        )
        paint.setShader(gradient)
    }

    var gradientOffset = 0f

    interface AnimationSetupCallback {
        fun onSetup()
    }
}
