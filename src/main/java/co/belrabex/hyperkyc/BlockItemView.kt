/*
 * A framed block that shows one piece of text with a blinking cursor, styled from
 * BlockItemViewConfig. The constructor builds a centered CursorTextView that fills the frame and a
 * tinted box background. setText replaces the text. setViewState turns cursor blinking on or off
 * and retints the border by state: 1 is active, -1 is error and any other value is inactive. Every
 * config color string goes through Color.parseColor, which throws on a malformed value.
 */
package co.belrabex.hyperkyc

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

class BlockItemView(context: Context, private val blockItemViewConfig: BlockItemViewConfig) :
    FrameLayout(context) {

    private lateinit var textView: CursorTextView
    private var background: Drawable? = null

    init {
        setupViews()
    }

    private fun setupViews() {
        val params = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        params.gravity = Gravity.CENTER

        // The cursor width is the block text size plus 10sp, each converted to pixels with the
        // system display metrics and truncated separately; for example, 20sp at a scale of 2 gives
        // 40 + 20 = 60 px.
        val cursorColorConfig = CursorColorConfig(
            cursorColor = blockItemViewConfig.activeBorderColor,
            cursorWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                blockItemViewConfig.blockTextSize.toFloat(), Resources.getSystem().displayMetrics
            ).toInt() + TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                10f, Resources.getSystem().displayMetrics
            ).toInt(),
        )

        textView = CursorTextView(context, cursorColorConfig)
        textView.gravity = Gravity.CENTER
        textView.setTextColor(ColorStateList.valueOf(Color.parseColor(blockItemViewConfig.textColor)))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, blockItemViewConfig.blockTextSize.toFloat())
        textView.typeface = blockItemViewConfig.blockTextTypeFace
        addView(textView, params)

        setBackgroundResource(android.R.color.transparent)
        // The tinted drawable is kept in a field so setViewState can retint the same instance
        // later.
        background = ContextCompat.getDrawable(context, R.drawable.hk_bg_block_box)
        background?.setTint(Color.parseColor(blockItemViewConfig.inactiveBorderColor))
        setBackground(background)
    }

    internal fun setText(value: String) {
        textView.setText(value)
    }


    internal fun setViewState(dropdownViewState: Int) {

        // the cursor blinks only while the block is active (state 1)
        val showCursor = dropdownViewState == 1
        // Pending blink callbacks are cleared first, so repeated calls do not stack several blink
        // loops on the handler.
        textView.cursorHandler.removeCallbacks(textView.cursorBlinkRunnable)
        textView.showCursor = showCursor
        if (showCursor) {
            textView.cursorHandler.postDelayed(textView.cursorBlinkRunnable, 500L)
        } else {
            textView.cursorHandler.removeCallbacks(textView.cursorBlinkRunnable)
            textView.invalidate()
        }

        val borderTint = when (dropdownViewState) {
            1 -> Color.parseColor(blockItemViewConfig.activeBorderColor)
            -1 -> Color.parseColor(blockItemViewConfig.errorBorderColor)
            else -> Color.parseColor(blockItemViewConfig.inactiveBorderColor)
        }

        // The tint applies only if the hk_bg_block_box drawable loaded; if it did not, the state
        // change affects only the cursor.
        background?.setTint(borderTint)
    }
}
