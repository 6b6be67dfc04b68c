/*
 * Tests behavioural capture and auto-click detection by feeding synthetic MotionEvents and text
 * edits into a real activity's window. A capture runs for the session length given in milliseconds
 * and reports once through its callback, so each test pumps the main looper with waitFor until
 * results arrive. Text is edited only after BehaviouralDataMetrics reports the field as found. Map
 * keys are looked up by opaque numeric ids and are identified by their trailing comments.
 */
package com.renvelia.devicefingerprint

import android.app.Activity
import android.os.Looper
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.renvelia.autoclickdetection.AutoClickDetectorCallback
import com.renvelia.base.Environment
import com.renvelia.base.models.BureauConfig
import com.renvelia.behavioural.BehaviouralDataMetrics
import com.renvelia.devicefingerprint.callback.BehaviourDataCallback
import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release` as Deobfuscator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Runs the main looper (where RN events are emitted) while the SDK's IO threads work, until [done] or [ms] have passed. */
internal fun waitFor(ms: Long = 20_000, done: () -> Boolean = { false }) {
  // The deadline is measured in wall-clock time, so the budget covers the real sleeps as well as
  // the looper work.
  val end = System.currentTimeMillis() + ms
  while (System.currentTimeMillis() < end && !done()) {
    // idle() runs everything already due on the paused main looper without advancing its clock.
    shadowOf(Looper.getMainLooper()).idle()
    // The short real sleep gives the SDK's background threads time to post work before the next
    // idle.
    Thread.sleep(20)
  }
}

@RunWith(RobolectricTestRunner::class)
class BehaviourAndAutoClickTest {
  private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

  private fun motion(action: Int, x: Float, y: Float, tool: Int, source: Int): MotionEvent {
    val pointer = MotionEvent.PointerProperties().apply { id = 0; toolType = tool }
    val coords = MotionEvent.PointerCoords().apply { this.x = x; this.y = y; pressure = 1f; size = 1f }
    // Down time and event time are both 0, so events differ only in action, position, tool type
    // and source. There is one pointer with id 0, and both scale factors are 1.
    return MotionEvent.obtain(0, 0, action, 1, arrayOf(pointer), arrayOf(coords), 0, 0, 1f, 1f, 0, 0, source, 0)
  }

  private fun touch(view: View, action: Int, x: Float, y: Float, tool: Int = MotionEvent.TOOL_TYPE_FINGER) {
    // Goes straight into the view tree through dispatchTouchEvent rather than through an input
    // queue.
    view.dispatchTouchEvent(motion(action, x, y, tool, InputDevice.SOURCE_TOUCHSCREEN))
  }

  private fun collectInto(results: MutableList<Map<String, Any>>) = object : BehaviourDataCallback {
    override fun onComplete(analyticsData: Map<String, Any>) { results += analyticsData }
  }

  @Test
  fun behaviouralCaptureCountsTapsSwipesAndKeystrokes() {
    val field = EditText(activity)
    activity.setContentView(LinearLayout(activity).apply { addView(field) })
    val results = mutableListOf<Map<String, Any>>()
    BureauAPI.captureBehaviouralAnalytics(activity, "user-1", 600, collectInto(results))
    val root = activity.window.decorView
    // A down at y 300 and an up at y 420 make a 120-pixel vertical move, which the test expects to
    // count as one tap and one swipe.
    touch(root, MotionEvent.ACTION_DOWN, 10f, 300f)
    touch(root, MotionEvent.ACTION_UP, 10f, 420f)
    waitFor(3000) { BehaviouralDataMetrics.getInstance().fieldCount == 1 }  // the scan has found the field
    // Setting "ab!" adds three characters, which is where the expected keystroke count of 3 comes
    // from.
    field.setText("ab!")
    waitFor(3000) { results.isNotEmpty() }
    val result = results.single()
    assertEquals(1, result[Deobfuscator.getString(-6847529230339384078L)])  // taps
    assertEquals(1, result[Deobfuscator.getString(-6847529268994089742L)])  // swipes
    assertEquals(3, result[Deobfuscator.getString(-6847528985526248206L)])  // keystrokes
  }

  @Test
  fun aSecondSessionCountsEachBackspaceOnceAndMouseScrolls() {
    val field = EditText(activity)
    activity.setContentView(LinearLayout(activity).apply { addView(field) })
    val results = mutableListOf<Map<String, Any>>()
    // The 300 ms session finishes before "abc" is set, so that text is the starting state for the
    // second session. Shortening it to "ab" there is one deletion, counted as a single backspace.
    BureauAPI.captureBehaviouralAnalytics(activity, "user-1", 300, collectInto(results))
    waitFor(3000) { results.size == 1 }
    field.setText("abc")
    BureauAPI.captureBehaviouralAnalytics(activity, "user-1", 600, collectInto(results))
    waitFor(3000) { BehaviouralDataMetrics.getInstance().fieldCount == 1 }
    field.setText("ab")
    // A mouse-sourced scroll has to go through dispatchGenericMotionEvent, not the touch path.
    activity.window.decorView.dispatchGenericMotionEvent(
        motion(MotionEvent.ACTION_SCROLL, 10f, 300f, MotionEvent.TOOL_TYPE_MOUSE, InputDevice.SOURCE_MOUSE))
    waitFor(3000) { results.size == 2 }
    assertEquals(1, results[1][Deobfuscator.getString(-6847529049950757646L)])  // backspaces
    assertEquals(1, results[1][Deobfuscator.getString(-6847529316238729998L)])  // scrolls
  }

  @Test
  fun aCaptureStartedBeforeTheLastEndedReplacesIt() {
    activity.setContentView(LinearLayout(activity))
    val first = mutableListOf<Map<String, Any>>()
    val second = mutableListOf<Map<String, Any>>()
    // The 800 ms capture starts while the 200 ms one is still running. The first callback must
    // then never fire, and the tap must land in the second report.
    BureauAPI.captureBehaviouralAnalytics(activity, "user-1", 200, collectInto(first))
    BureauAPI.captureBehaviouralAnalytics(activity, "user-1", 800, collectInto(second))
    touch(activity.window.decorView, MotionEvent.ACTION_DOWN, 10f, 300f)
    waitFor(3000) { second.isNotEmpty() }
    assertTrue(first.isEmpty())
    assertEquals(1, second.single()[Deobfuscator.getString(-6847529230339384078L)])  // taps
  }

  @Test
  fun autoClickDetectionReportsTapsWithoutAPointingTool() {
    BureauAPI.init(BureauConfig("cred-1", Environment.ENV_SANDBOX, activity.application))
    val taps = mutableListOf<Float>()
    BureauAPI.registerDetectingAutoClick(activity, object : AutoClickDetectorCallback {
      override fun onAutoClickDetected(x: Float, y: Float) { taps += x }
    })
    val root = activity.window.decorView
    // Only this unknown-tool down is expected to report. The finger down at 7 and the unknown-tool
    // down after unregistering are not, so taps ends as [5].
    touch(root, MotionEvent.ACTION_DOWN, 5f, 5f, MotionEvent.TOOL_TYPE_UNKNOWN)
    touch(root, MotionEvent.ACTION_DOWN, 7f, 7f)
    BureauAPI.unregisterDetectingAutoClick()
    touch(root, MotionEvent.ACTION_DOWN, 9f, 9f, MotionEvent.TOOL_TYPE_UNKNOWN)
    assertEquals(listOf(5f), taps)
  }
}
