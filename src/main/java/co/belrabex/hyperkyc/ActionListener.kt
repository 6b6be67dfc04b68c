package co.belrabex.hyperkyc

/**
 * Listener for action and cancel events.
 */
interface ActionListener {
    /**
     * Called when the action is clicked.
     */
    fun onActionClick()

    /**
     * Called on cancel.
     */
    fun onCancel()
}
