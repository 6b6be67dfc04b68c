// Stand-in for react-native-gesture-handler's GestureUtils (outside code, not served).
package app.gesture

import android.view.MotionEvent

class k_2 private constructor() {
  companion object a {
    /** The x of the event's pointers, averaged, or of the last pointer; a lifting pointer is left out. */
    fun b(event: MotionEvent, averageTouches: Boolean): Float = lastPointer(event, averageTouches, MotionEvent::getX)

    /** The y, as [b]. */
    fun c(event: MotionEvent, averageTouches: Boolean): Float = lastPointer(event, averageTouches, MotionEvent::getY)

    private fun lastPointer(event: MotionEvent, average: Boolean, coord: MotionEvent.(Int) -> Float): Float {
      val lifting = if (event.actionMasked == MotionEvent.ACTION_POINTER_UP) event.actionIndex else -1
      val pointers = (0 until event.pointerCount).filter { it != lifting }
      return if (average) pointers.map { event.coord(it) }.average().toFloat() else event.coord(pointers.last())
    }
  }
}
