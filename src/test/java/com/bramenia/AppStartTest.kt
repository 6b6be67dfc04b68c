/*
 * Launches the launcher activity under Robolectric and checks both the view it shows and what the
 * application set up at startup. After the activity is built, 100 ms of main-looper time lets work
 * posted during startup run before the default instance and its builder are read.
 */
package com.bramenia

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import org.robolectric.RuntimeEnvironment
import com.facebook.react.ReactRootView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

  @Test
  fun launcherShowsReactRootAndPostedInitRuns() {
    val app = RuntimeEnvironment.getApplication() as MainApplication
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    // Resolves the manifest's launcher entry first, so the test starts the activity through the
    // same intent the system would use.
    assertEquals(MainActivity::class.java.name, launch.component!!.className)

    val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(launch)).setup().get()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    // The first child of android.R.id.content is the view the activity passed to setContentView.
    val root = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
    assertTrue(root is ReactRootView)
    assertEquals("main", (root as ReactRootView).jsModuleName)
    val builder = Cc.o_2.defaultInstance!!.builder
    assertSame(app, builder.application)
    assertEquals("YOUR_MOENGAGE_APP_ID", builder.appId)
    assertEquals(R.drawable.notification_icon, builder.notificationConfig!!.smallIcon)
  }
}
