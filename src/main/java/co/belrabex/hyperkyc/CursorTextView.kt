package co.belrabex.hyperkyc

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import androidx.appcompat.widget.AppCompatTextView

internal class CursorTextView(context: Context, val cursorConfig: CursorColorConfig) : AppCompatTextView(context) {
    // Paint for the blinking cursor
    private val cursorPaint = Paint().apply {
        // parseColor throws IllegalArgumentException if cursorColor is not a parseable colour
        // string.
        color = Color.parseColor(cursorConfig.cursorColor)
        strokeWidth = 5f // Thickness of the cursor line
        isAntiAlias = true
    }

    internal var showCursor = true

    internal val cursorHandler = Handler(Looper.getMainLooper())
    internal val cursorBlinkRunnable = object : Runnable {
        override fun run() {
            showCursor = !showCursor
            invalidate() // Trigger a redraw
            // Reposts itself every 500 ms, so one full on/off blink takes a second.
            cursorHandler.postDelayed(this, 500L)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Cursor position
        val cursorX = ((width / 2) + (layout.getLineWidth(0) / 2) + cursorPaint.strokeWidth)
        // Centres a cursor of length cursorWidth: height 100, cursorWidth 40 draws from 30 to 70.
        val cursorY = (height - cursorConfig.cursorWidth) / 2 // Adjust to the vertical center

        // Draw the cursor only if it is visible
        if (showCursor) {
            canvas.drawLine(cursorX, cursorY.toFloat(), cursorX, (cursorY+ cursorConfig.cursorWidth).toFloat(), cursorPaint)
        }
    }
}
