/*
 * Checks the in-app browser activity on its own. It loads the url extra and turns the redirect
 * deep link it receives as a new intent into an OK result carrying the link and the moduleId.
 * Without a url it ends with code 2.
 */
package co.belrabex.hyperkyc.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HKBrowserActivityTest {

  private fun browser(vararg extras: Pair<String, String>) = Intent(RuntimeEnvironment.getApplication(), HKBrowserActivity::class.java)
    .apply { extras.forEach { (k, v) -> putExtra(k, v) } }

  @Test
  fun opensUrlAndReturnsRedirectLinkAsResponse() {
    val controller = Robolectric.buildActivity(HKBrowserActivity::class.java, browser("url" to "https://kyc.test/start", "moduleId" to "web1")).setup()
    val activity = controller.get()
    assertEquals("https://kyc.test/start", shadowOf(activity.webView).lastLoadedUrl)

    // The deep link arrives through onNewIntent, as it does when HKRedirectionActivity forwards it
    // with the single-top flags.
    controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("hyperkyc://redirect?status=done")))
    val result = shadowOf(activity)
    assertEquals(Activity.RESULT_OK, result.resultCode)
    assertEquals("hyperkyc://redirect?status=done", result.resultIntent.getStringExtra("response"))
    assertEquals("web1", result.resultIntent.getStringExtra("moduleId"))
  }

  @Test
  fun missingUrlReturnsErrorWithCode2() {
    val activity = Robolectric.buildActivity(HKBrowserActivity::class.java, browser("moduleId" to "web1")).setup().get()
    // 2 differs from RESULT_OK (-1), so a missing url is reported to the caller through its own
    // result code together with an error message.
    assertEquals(2, shadowOf(activity).resultCode)
    assertEquals("No url to open", shadowOf(activity).resultIntent.getStringExtra("error"))
  }
}
