/*
 * Checks the request info that RequestInfoFactory builds and the className extension.
 */
package app.image

import android.graphics.Rect
import app.bravavex.className
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
  @Test
  fun requestInfoTakesViewportAndKeepsUnsetFocus() {
    val info = RequestInfoFactory.createRequestInfo(
        mapOf("c" to 1), emptyMap(), null, null, Rect(10, 0, 110, 50), null, null, null, this, true, null)
    // The viewport Rect(10, 0, 110, 50) gives width 110 - 10 = 100 and height 50 - 0 = 50.
    assertEquals(100 to 50, info.width to info.height)
    assertEquals(-1f, info.focusX)
    // No scale type is passed in, so it stays null.
    assertNull(info.scaleType)
    assertEquals(mapOf("c" to 1), info.componentAttribution)
  }

  @Test
  fun classNameIsTheJvmName() {
    assertEquals("app.image.HelpersTest", HelpersTest::class.className())
  }
}
