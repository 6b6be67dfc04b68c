package ui.displaysize

import display.DisplaySize

/**
 * Only onDisplaySizeUpdated must be implemented; onDisplaySizeChanged has an empty default body.
 */
internal interface DisplaySizeListener {
    /**
     * Called when updated displaySize information is available.
     *
     * @param currentDisplaySize display size information
     */
    fun onDisplaySizeUpdated(currentDisplaySize: DisplaySize)

    /**
     * Called when display size is changed.
     *
     * @param currentDisplaySize current display size.
     */
    fun onDisplaySizeChanged(currentDisplaySize: DisplaySize){}
}
