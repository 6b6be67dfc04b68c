// Stand-in for react-native-gesture-handler's GestureHandler base class (outside code, not served).
package app.gesture

import android.view.MotionEvent

/** A gesture recognizer's state machine; the host feeds it events through [handle]. */
abstract class d_2<T : d_2<T>> {
  private var state = STATE_UNDETERMINED
  private var shouldCancelWhenOutside = false

  /** The host's listener: (handler, new state, previous state). */
  var onStateChange: ((d_2<T>, Int, Int) -> Unit)? = null

  /** The state. */
  fun Q(): Int = state

  /** Sets whether leaving the view cancels the gesture. */
  @Suppress("UNCHECKED_CAST")
  fun E0(shouldCancelWhenOutside: Boolean): T {
    this.shouldCancelWhenOutside = shouldCancelWhenOutside
    return this as T
  }

  /** Called by the host for each event while the gesture is still open. */
  fun handle(transformedEvent: MotionEvent, sourceEvent: MotionEvent) {
    if (state == STATE_UNDETERMINED || state == STATE_BEGAN || state == STATE_ACTIVE) {
      h0(transformedEvent, sourceEvent)
    }
  }

  /** Called by the host once a gesture has finished, so the next one starts afresh. */
  fun reset() {
    state = STATE_UNDETERMINED
    k0()
  }

  /**
   * A mouse sends both a touch action and a button action for each press: only the button
   * actions count then, so a click is not seen twice.
   */
  protected fun H0(sourceEvent: MotionEvent): Boolean {
    if (sourceEvent.getToolType(0) != MotionEvent.TOOL_TYPE_MOUSE) return true
    val action = sourceEvent.actionMasked
    return action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_MOVE
  }

  /** Begins. */
  fun n() {
    if (state == STATE_UNDETERMINED) moveToState(STATE_BEGAN)
  }

  /** Activates. */
  fun i() = j(false)

  /** Activates ([force]: activated by the host's request rather than by events). */
  open fun j(force: Boolean) {
    if (state == STATE_UNDETERMINED || state == STATE_BEGAN) {
      moveToState(STATE_ACTIVE)
    }
  }

  /** Ends. */
  fun z() {
    if (state == STATE_BEGAN || state == STATE_ACTIVE) moveToState(STATE_END)
  }

  /** Fails. */
  fun B() {
    if (state == STATE_UNDETERMINED || state == STATE_BEGAN || state == STATE_ACTIVE) moveToState(STATE_FAILED)
  }

  /** Handles one event. */
  protected open fun h0(motionEvent: MotionEvent, original: MotionEvent) {}

  /** Called on reset. */
  protected open fun k0() {}

  /** Puts the configuration back to its defaults. */
  open fun o0() {
    shouldCancelWhenOutside = false
  }

  /** Called when the host cancels the gesture. */
  protected open fun g0() {}

  private fun moveToState(newState: Int) {
    val previous = state
    state = newState
    onStateChange?.invoke(this, newState, previous)
  }

  companion object {
    const val STATE_UNDETERMINED = 0
    const val STATE_FAILED = 1
    const val STATE_BEGAN = 2
    const val STATE_ACTIVE = 4
    const val STATE_END = 5
  }
}
