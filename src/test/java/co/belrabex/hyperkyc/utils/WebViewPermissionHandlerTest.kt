/*
 * Checks what WebViewPermissionHandler sends back to the page. reply builds a resumed
 * ComponentActivity with a WebView as its content, grants CAMERA if asked, requests a permission
 * by name with a JSON title and returns the handler's last script. A granted Camera is answered
 * true with an empty reason; an unsupported name is answered false with a reason.
 */
package co.belrabex.hyperkyc.utils

import android.Manifest
import android.os.Looper
import android.webkit.WebView
import androidx.activity.ComponentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewPermissionHandlerTest {

  private fun reply(permission: String, grant: Boolean): String? {
    val controller = Robolectric.buildActivity(ComponentActivity::class.java).create()
    val activity = controller.get()
    val webView = WebView(activity).also { activity.setContentView(it) }
    val handler = WebViewPermissionHandler(activity, activity, webView, true)
    controller.start().resume().visible()
    // Granted in advance, so the true answer comes without any permission result being delivered
    // to the activity.
    if (grant) shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
    handler.setAndRequestPermission(permission, """{"title":"Camera"}""")
    shadowOf(Looper.getMainLooper()).idle()
    return shadowOf(webView).lastEvaluatedJavascript
  }

  @Test
  fun grantedCameraIsAnsweredTrue() {
    assertEquals("window.nativePermissionResultCallback(true, \"\")", reply("Camera", grant = true))
  }

  @Test
  fun unknownPermissionIsAnsweredFalseWithReason() {
    assertEquals("window.nativePermissionResultCallback(false, \"Permission not supported\")", reply("Nfc", grant = false))
  }
}
