/*
 * Checks that a logger made by createLogger writes to the log only while the application carries
 * the debuggable flag, and only after the main looper has run the app's start-up work.
 */
package app.moengage.plugin

import android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE
import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PluginLoggerTest {

  @Test
  fun pluginLogsPrintOnceTheSdkIsUpInADebuggableBuildOnly() {
    val app = RuntimeEnvironment.getApplication()
    // Idling the main looper for 100 ms runs whatever the application posted at start-up before
    // the logger is made.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    val logger = createLogger("MoEPluginTest", "Bridge")
    // The flag is changed after the logger exists, so it must be read at each log call; toggling
    // it between the two calls decides which message appears.
    app.applicationInfo.flags = app.applicationInfo.flags or FLAG_DEBUGGABLE
    logger.log(3) { "debuggable" }
    app.applicationInfo.flags = app.applicationInfo.flags and FLAG_DEBUGGABLE.inv()
    logger.log(3) { "release" }
    // Each entry is the prefix, a space, then the message; the release message must not be there.
    assertEquals(listOf("Bridge debuggable"), ShadowLog.getLogsForTag("MoEPluginTest").map { it.msg })
  }
}
