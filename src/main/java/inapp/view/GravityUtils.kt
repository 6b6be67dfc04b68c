/*
 * Maps a nudge position to a layout gravity and logs the result.
 */
package inapp.view

import android.view.Gravity
import app.model.SdkInstance
import enums.InAppPosition

/** The layout gravity of a nudge at a position. */
internal object GravityUtils {
    /**
     * BOTTOM and ANY both fall to the else branch: bottom, centred horizontally.
     */
    fun getGravity(sdkInstance: SdkInstance, position: InAppPosition): Int = when (position) {
        InAppPosition.TOP -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
        // START and END follow layout direction, so in right-to-left layouts bottom-left sits on
        // the right.
        InAppPosition.BOTTOM_LEFT -> Gravity.BOTTOM or Gravity.START
        InAppPosition.BOTTOM_RIGHT -> Gravity.BOTTOM or Gravity.END
        else -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
    }.also { sdkInstance.logger.log { "GravityUtils getGravity() : $position -> $it" } }
}
