/*
 * A LinearLayout that shows an error for a group of blocks and lets their edit text be filled in
 * code; both lateinit fields must be assigned first, or any use of error or setText throws.
 */
package co.belrabex.hyperkyc.ui.custom.blocks

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import co.belrabex.hyperkyc.BlocksContainer
import com.google.android.material.textview.MaterialTextView

class BlocksView(context: Context, attributeSet: AttributeSet): LinearLayout(context, attributeSet) {

    lateinit var blocksContainer: BlocksContainer

    lateinit var errorTextView: MaterialTextView

    /**
     * A non-blank value puts every block in blocksContainer into view state -1 and shows the
     * message; null or blank only hides errorTextView and leaves the blocks as they were.
     */
    var error: String? = null
        set(value) {
            field = value
            if (!value.isNullOrBlank()) {
                for (block in blocksContainer.blocks) {
                    block.setViewState(-1)
                }

                errorTextView.apply {
                    text = this@BlocksView.error
                    visibility = View.VISIBLE
                }
            }
            else {
                errorTextView.apply {
                    text = this@BlocksView.error
                    visibility = View.GONE
                }
            }
        }

    internal fun setText(text: String) {
        // State changes are ignored while the text is set programmatically
        blocksContainer.ignoreStateChanges = true
        blocksContainer.blockEditText.setText(text)
        blocksContainer.ignoreStateChanges = false
    }

}
