/*
 * Robolectric tests of TapGestureHandler fed by a real View's touch listener, recording each new
 * state that onStateChange reports, plus one check of a Vector built from a VelocityTracker.
 * Timing comes from the timestamps given to MotionEvent.obtain, except for the missing second tap,
 * which is driven by idling the main looper for 200 ms.
 */
package app.gesture

import android.app.Application
import android.os.Looper
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TapGestureTest {
  private val view = View(RuntimeEnvironment.getApplication())
  private val states = mutableListOf<Int>()

  /** The host's part (README): the view's touches go to the handler. */
  private fun attach(tap: TapGestureHandler) {
    tap.onStateChange = { _, new, _ -> states += new }
    // Returning true consumes each event, so the view keeps delivering the rest of the gesture.
    view.setOnTouchListener { _, e -> tap.handle(e, e); true }
  }

  private fun touch(action: Int, x: Float, t: Long = 0) =
      view.dispatchTouchEvent(MotionEvent.obtain(0, t, action, x, 10f, 0))

  @Test
  fun doubleTapOnViewEndsGesture() {
    attach(TapGestureHandler().setNumberOfTaps(2))
    touch(MotionEvent.ACTION_DOWN, 10f); touch(MotionEvent.ACTION_UP, 10f, 50)
    touch(MotionEvent.ACTION_DOWN, 10f, 100); touch(MotionEvent.ACTION_UP, 10f, 150)
    assertEquals(listOf(d_2.STATE_BEGAN, d_2.STATE_ACTIVE, d_2.STATE_END), states)
  }

  @Test
  fun movingPastMaxDistFails() {
    attach(TapGestureHandler().setMaxDist(4f))
    // Moving from x 10 to 15 covers 5 px, past the 4 px limit.
    touch(MotionEvent.ACTION_DOWN, 10f); touch(MotionEvent.ACTION_MOVE, 15f, 20)
    assertEquals(listOf(d_2.STATE_BEGAN, d_2.STATE_FAILED), states)
  }

  @Test
  fun missingSecondTapFailsAfterMaxDelay() {
    attach(TapGestureHandler().setNumberOfTaps(2))
    touch(MotionEvent.ACTION_DOWN, 10f); touch(MotionEvent.ACTION_UP, 10f, 50)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    assertEquals(d_2.STATE_FAILED, states.last())
  }

  @Test
  fun flingVelocityAlignsWithItsDirection() {
    val tracker = VelocityTracker.obtain()
    tracker.addMovement(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
    // A move of 100 px along x in 50 ms. Direction 1 is expected to align above 0.9, and direction
    // 5 not above 0.8.
    tracker.addMovement(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100f, 0f, 0))
    val fling = Vector.fromVelocityTracker(tracker)
    assertTrue(fling.isAlignedWith(Vector.fromDirection(1), 0.9))
    assertFalse(fling.isAlignedWith(Vector.fromDirection(5), 0.8))
  }
}
