package co.belrabex.hyperkyc

import android.content.Context
import android.text.InputFilter
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.widget.doAfterTextChanged

/**
 * A row of [BlockItemView]s over one hidden [BlockEditText]: each block shows its
 * [BlocksContainerConfig.blockLength] characters of the text, and the block the next character
 * goes to is active (state 1), the others inactive (0).
 */
class BlocksContainer(context: Context, config: BlocksContainerConfig) : FrameLayout(context) {
    val blocks = List(config.blockCount) { BlockItemView(context, config.blockItemViewConfig) }
    var ignoreStateChanges = false
    internal val blockEditText = BlockEditText(context, config.blockEditTextConfig)

    init {
        val row = LinearLayout(context)
        blocks.forEach { row.addView(it, LinearLayout.LayoutParams(config.blockWidth, config.blockHeight)) }
        addView(row)
        addView(blockEditText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        blockEditText.filters = arrayOf(InputFilter.LengthFilter(config.blockCount * config.blockLength))
        blockEditText.doAfterTextChanged { text ->
            val value = text?.toString() ?: ""
            blocks.forEachIndexed { i, block ->
                block.setText(value.drop(i * config.blockLength).take(config.blockLength))
                if (!ignoreStateChanges) block.setViewState(if (i == value.length / config.blockLength) 1 else 0)
            }
        }
        config.blockText?.let { blockEditText.setText(it) }
    }
}
