/*
 * Turns percentages into pixels against the device's width and height.
 */
package sizing

import model.InAppMargin
import model.Margins
import sdk.DebugFlags

/** Percentages of the screen turned into pixels. */
object SizeUtils {
    /**
     * The result is truncated, not rounded: 33.3 percent of 1080 is 359.64, which gives 359.
     */
    fun dimension(percent: Double, total: Int): Int = (percent * total / 100).toInt()

    /**
     * Left and right margins are taken from the width, and top and bottom from the height.
     */
    fun margin(deviceDimensions: DebugFlags, margin: InAppMargin) = Margins(
        dimension(margin.left, deviceDimensions.width), dimension(margin.right, deviceDimensions.width),
        dimension(margin.top, deviceDimensions.height), dimension(margin.bottom, deviceDimensions.height)
    )
}
