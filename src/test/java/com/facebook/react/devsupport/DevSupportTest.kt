/*
 * Exercises React Native dev-support classes directly on a plain activity built with the stock
 * Application. Each assertion pins the expected result of a single call. The key test relies on
 * Robolectric's paused looper clock for its 200 ms window, and the insets test dispatches insets
 * by hand instead of waiting for a real window.
 */
package com.facebook.react.devsupport

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.KeyEvent
import android.widget.EditText
import android.widget.FrameLayout
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Dev support is off in this app, so a plain activity does React Native's host part. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DevSupportTest {
  /**
   * JUnit creates a new test-class instance per test, so each test gets its own freshly set-up
   * activity.
   */
  private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

  @Test
  fun nativeLibraryLoadsThroughSoLoader() {
    H_2.a()
  }

  @Test
  fun doubleRWithin200msReloads() {
    val keys = J_2()
    val focus = activity.currentFocus
    assertFalse(keys.b(KeyEvent.KEYCODE_R, focus))
    assertTrue(keys.b(KeyEvent.KEYCODE_R, focus))
    // A third press straight after a true result returns false, so a pair is counted once and
    // counting starts over.
    assertFalse(keys.b(KeyEvent.KEYCODE_R, focus))
    // Advancing 200 ms of looper time lets the window opened by the third press lapse, so the
    // fourth press counts as a lone first press.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    assertFalse(keys.b(KeyEvent.KEYCODE_R, focus))
    val field = EditText(activity)
    // With an EditText as the focus, neither press of a pair may return true. Because || only
    // short-circuits on true, both calls run here.
    assertFalse(keys.b(KeyEvent.KEYCODE_R, field) || keys.b(KeyEvent.KEYCODE_R, field))
  }

  @Test
  fun logBoxKeepsRootClearOfSystemBars() {
    val root = FrameLayout(activity)
    O_2(activity, root).show()
    val bars = Insets.of(1, 2, 3, 4)
    // Dispatches system-bar insets of left 1, top 2, right 3 and bottom 4 after show(), and
    // expects each margin of the root to match its side.
    ViewCompat.dispatchApplyWindowInsets(
        root, WindowInsetsCompat.Builder().setInsets(WindowInsetsCompat.Type.systemBars(), bars).build())
    val p = root.layoutParams as FrameLayout.LayoutParams
    assertEquals(listOf(1, 2, 3, 4), listOf(p.leftMargin, p.topMargin, p.rightMargin, p.bottomMargin))
  }
}
