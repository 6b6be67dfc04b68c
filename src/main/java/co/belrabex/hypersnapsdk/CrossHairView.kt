/*
 * Holds one point and a size flag set by showAt; each draw outlines a circle around that point,
 * with radius 30 for auto-focus and 60 otherwise.
 */
package co.belrabex.hypersnapsdk

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

/** A focus mark drawn where the camera focuses; an auto-focus mark is drawn smaller. */
class CrossHairView(context: Context) : View(context) {
    /**
     * -1 means no point has been set yet; onDraw draws nothing while either coordinate is
     * negative.
     */
    private var x0 = -1f
    private var y0 = -1f
    private var small = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3f
        color = Color.WHITE
    }

    fun showAt(x: Float, y: Float, isFromAutoFocus: Boolean) {
        x0 = x
        y0 = y
        small = isFromAutoFocus
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (x0 < 0 || y0 < 0) return
        canvas.drawCircle(x0, y0, if (small) 30f else 60f, paint)
    }
}
