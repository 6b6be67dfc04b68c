package sdk

/** A size in pixels: width and height. */
data class DebugFlags(val width: Int, val height: Int)
