package co.belrabex.hyperkyc

import android.content.Context
import android.graphics.Color
import android.view.inputmethod.EditorInfo
import co.belrabex.hyperkyc.ui.custom.IMEAwareTextInputEditText

/**
 * A custom [EditText] class that configures the text input for a blocks view.
 *
 * This class extends [IMEAwareTextInputEditText] and provides a customized text input, enabling
 * specific configurations such as focus management and handling the editor's
 * action events.
 *
 * @constructor Creates an instance of [BlockEditText].
 * @param context The [Context] in which the view is running, used to access style-related information.
 * @param blockEditTextConfig The configuration for this EditText, defining properties like whether the input is enabled, the input type, and more.
 */
internal class BlockEditText(
    context: Context,
    private val blockEditTextConfig: BlockEditTextConfig
) : IMEAwareTextInputEditText(context) {

    /**
     * The listener for block view events like focus changes.
     */
    var blocksViewListener: BlocksViewListener? = null

    /**
     * Runs during construction, so the listeners exist before any input. Calling configure again
     * replaces them.
     */
    init {
        configure()
    }

    /**
     * Configures the EditText appearance and behavior based on the provided [blockEditTextConfig].
     * Sets input type, input field enabled/disabled state, appearance (text color, background),
     * and any other input behaviors like focus and handling of selection.
     */
    fun configure() {
        // Hide the cursor
        this.isCursorVisible = false
        // Hide the text color and the background
        this.setTextColor(Color.TRANSPARENT)
        this.background = null
        // Enable or disable based on provided config
        this.isEnabled = blockEditTextConfig.enabled
        // Set input type
        this.inputType = blockEditTextConfig.inputType
        // Disable "select all" on focus and text selection
        this.setSelectAllOnFocus(false)
        this.setTextIsSelectable(false)

        // Focus listener to notify the parent when text view gains or loses focus
        this.setOnFocusChangeListener { _, hasFocus ->
            blocksViewListener?.onFocusChanged(hasFocus)
        }

        // Listen to editor actions (e.g., Enter or Done button on keyboard)
        this.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Clearing focus also fires the focus listener with hasFocus false.
                this.clearFocus() // Clear focus when user presses the "Done" action on the keyboard
            }
            // Returning false leaves the action unconsumed, so default editor handling still runs.
            false
        }
    }

    /**
     * Overrides the default behavior to ensure that the cursor always remains at the end of the
     * current text. This prevents any selection within the text field.
     */
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        // With text "1234", a tap at index 2 moves the selection to (4, 4). A null text goes
        // straight to super.
        val text = this.text
        // If the selection is not at the end of the text, we reset the selection to the end
        if (text != null && (selStart != text.length || selEnd != text.length)) {
            // Set selection to the end of the text
            setSelection(text.length, text.length)
            // setSelection re-enters this method with end positions, which then reach super.
            // Returning here keeps the rejected selection from being passed on.
            return
        }
        // Otherwise, delegate to the superclass to handle other cases
        super.onSelectionChanged(selStart, selEnd)
    }
}
