/*
 * Keeps a diameter, a progress and a maximum, and draws from them a 12-pixel white stroked arc.
 * Changing the diameter makes the view measure again; progress, maximum and colour changes only
 * redraw it.
 */
package co.belrabex.hypersnapsdk

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View

/** A ring around the face circle, filled clockwise from the top by progress / maxProgress. */
class CircularProgressBar(context: Context) : View(context) {
    private var diameter = 0
    private var progress = 0
    private var maxProgress = 100
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 12f
        color = Color.WHITE
    }

    fun setDiameter(diameter: Int) { this.diameter = diameter; requestLayout() }
    fun setProgress(progress: Int) { this.progress = progress; invalidate() }
    fun setMaxProgress(max: Int) { maxProgress = max; invalidate() }
    fun setProgressColor(color: Int) { paint.color = color; invalidate() }
    fun getProgressColor() = paint.color

    /**
     * The parent's specs are ignored, so the view is a diameter-by-diameter square. It takes no
     * space until setDiameter is called.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) = setMeasuredDimension(diameter, diameter)

    override fun onDraw(canvas: Canvas) {
        val inset = paint.strokeWidth / 2
        // The inset keeps the stroke inside the bounds. For example, progress 25 of max 100 sweeps
        // 90 degrees. A max of 0 is treated as 1, so there is no division by zero.
        val sweep = 360f * progress / maxProgress.coerceAtLeast(1)
        canvas.drawArc(RectF(inset, inset, diameter - inset, diameter - inset), -90f, sweep, false, paint)
    }
}
