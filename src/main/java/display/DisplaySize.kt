package display

/** The display's size in pixels. */
data class DisplaySize(val width: Int, val height: Int)
