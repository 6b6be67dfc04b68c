/*
 * Checks that the app's own start, once its init posted 100 ms later has run, initialises the
 * geofence module for the app id and leaves one enabled module.
 */
package app.geofence

import android.os.Looper
import com.moengage.geofence.internal.GeofenceHandlerImpl
import java.time.Duration
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GeofenceStartTest {
  @Test
  fun appStartInitialisesTheGeofenceModule() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    assertTrue("YOUR_MOENGAGE_APP_ID" in GeofenceHandlerImpl.initialised)
    assertTrue(GeofenceManager.getModuleInfo().single().isEnabled)
  }
}
