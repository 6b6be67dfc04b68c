/*
 * A MaterialButton whose text paint can carry a moving gradient driven by ShimmerGradientHelper.
 * Each constructor builds the helper on the button's text paint, takes its base color from the
 * current text color and clears the highlight. When the size changes, the shader is rebuilt and,
 * if the helper is not yet running, the helper is marked running and the callback from
 * setAnimationSetupCallback fires. onDraw then adds or removes the shader according to isEnabled
 * and shifts it by gradientX before the normal text drawing.
 */
package co.belrabex.hyperkyc.ui.custom.shimmeringViews

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.util.AttributeSet
import com.google.android.material.button.MaterialButton

class ShimmeringMaterialButton : MaterialButton, ShimmeringView {
    private val gradientHelper: ShimmerGradientHelper?

    constructor(context: Context) : super(context) {
        val textPaint = paint
        gradientHelper = ShimmerGradientHelper(this, textPaint)
        gradientHelper!!.baseColor = currentTextColor
        gradientHelper!!.clearHighlight()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val textPaint = paint
        gradientHelper = ShimmerGradientHelper(this, textPaint)
        gradientHelper!!.baseColor = currentTextColor
        gradientHelper!!.clearHighlight()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        val textPaint = paint
        gradientHelper = ShimmerGradientHelper(this, textPaint)
        gradientHelper!!.baseColor = currentTextColor
        gradientHelper!!.clearHighlight()
    }

    /**
     * True once onSizeChanged has marked the helper running.
     */
    override fun isReady(): Boolean {
        return gradientHelper!!.isRunning
    }

    var gradientX: Float
        get() = gradientHelper!!.gradientOffset
        set(position) {
            gradientHelper!!.gradientOffset = position
            // Invalidating makes onDraw run again and apply the new offset.
            gradientHelper!!.view.invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        gradientHelper?.let {
            if (it.isEnabled) {
                if (it.paint.shader == null) {
                    it.paint.shader = it.gradient
                }
                // The shift is twice the offset, so a gradientX of 50f moves the gradient 100
                // units along x.
                it.matrix.setTranslate(2 * it.gradientOffset, 0.0f)
                it.gradient?.setLocalMatrix(it.matrix)
            } else {
                it.paint.shader = null
            }
        }
        // The shader is set on the paint before super draws, so the text is drawn with it.
        super.onDraw(canvas)
    }

    override fun onSizeChanged(
        w: Int,
        h: Int,
        oldw: Int,
        oldh: Int
    ) {
        super.onSizeChanged(w, h, oldw, oldh)

        gradientHelper?.let {
            it.updateShader()
            if (!it.isRunning) {
                it.isRunning=true
                it.callback?.onSetup()
            }
        }
    }

    override fun setAnimationSetupCallback(callback: ShimmerGradientHelper.AnimationSetupCallback) {
        gradientHelper!!.callback = callback
    }

    override fun setShimmering(isShimmering: Boolean) {
        gradientHelper?.isEnabled=isShimmering
    }

    override fun setTextColor(color: Int) {
        super.setTextColor(color)
        gradientHelper?.baseColor = currentTextColor
    }

    override fun setTextColor(colors: ColorStateList) {
        super.setTextColor(colors)
        // currentTextColor is the list's color for the button's present state, and that becomes
        // the shimmer base color.
        gradientHelper?.baseColor = currentTextColor
    }
}
