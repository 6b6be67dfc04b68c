package co.belrabex.hyperkyc.ui

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HKRedirectionActivityTest {

  @Test
  fun deepLinkIsHandedToTheBrowser() {
    val app = RuntimeEnvironment.getApplication()
    val link = Intent(Intent.ACTION_VIEW, Uri.parse("hyperkyc://redirect?status=done"))
    val resolved = app.packageManager.resolveActivity(link, 0)!!
    assertEquals(HKRedirectionActivity::class.java.name, resolved.activityInfo.name)

    val activity = Robolectric.buildActivity(HKRedirectionActivity::class.java, link).setup().get()
    val forwarded = shadowOf(app).nextStartedActivity
    assertEquals(HKBrowserActivity::class.java.name, forwarded.component!!.className)
    assertEquals(link.data, forwarded.data)
    // The flags are exactly CLEAR_TOP and SINGLE_TOP, so an already open browser activity receives
    // the link as a new intent rather than a second copy being started.
    assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, forwarded.flags)
    assertTrue(activity.isFinishing)
  }
}
