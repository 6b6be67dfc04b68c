package co.belrabex.hyperkyc.ui

import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import co.belrabex.hyperkyc.HKWebViewFragment
import co.belrabex.hyperkyc.RecordingReviewFragment
import co.belrabex.hyperkyc.data.models.HyperKycConfig
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import workflowserver.WorkflowServer

/** A workflow recorded up to its stopSessionRecording module, reviewed and uploaded to the server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SessionRecordingTest {
  private val dir = Files.createTempDirectory("wf").toFile()
  private val server = WorkflowServer(dir).start().also { System.setProperty("hyperkyc.workflowServer", it.url) }

  @After fun tearDown() = server.stop()

  @Test
  fun recordedSessionIsReviewedAndUploaded() {
    dir.resolve("wf1.json").writeText("""{"modules":[{"id":"w1","type":"webview","url":"https://kyc.test/start"},
      {"id":"rec","type":"stopSessionRecording","showRecordingReview":true,"uploadUrl":"${server.url}/recordings/app/t1.mjpeg"}]}""")
    val app = RuntimeEnvironment.getApplication()
    val config = HyperKycConfig(appId = "app", appKey = "key", workflowId = "wf1", transactionId = "t1")
    val activity = Robolectric.buildActivity(HKMainActivity::class.java,
      Intent(app, HKMainActivity::class.java).putExtra(HyperKycConfig.EXTRA, config)).setup().get()
    val recording = app.filesDir.resolve("hv/session/t1.mjpeg")
    waitFor { activity.supportFragmentManager.fragments.any { it is HKWebViewFragment } && recording.length() > 0 }
    val page = activity.supportFragmentManager.fragments.first { it is HKWebViewFragment }.view as ViewGroup
    val webView = (0 until page.childCount).map(page::getChildAt).first { it is WebView } as WebView
    @Suppress("DEPRECATION") shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "hyperkyc://done")

    waitFor { activity.supportFragmentManager.fragments.any { it is RecordingReviewFragment } }
    val review = activity.supportFragmentManager.fragments.first { it is RecordingReviewFragment }.view as ViewGroup
    val upload = (0 until review.childCount).map(review::getChildAt).filterIsInstance<Button>().first { it.text == "Upload" }
    upload.performClick()
    waitFor { activity.isFinishing }
    val uploaded = dir.resolve("recordings/app/t1.mjpeg").readBytes()
    assertArrayEquals(recording.readBytes(), uploaded)
    assertTrue(uploaded[0] == 0xFF.toByte() && uploaded[1] == 0xD8.toByte())  // JPEG frames
    val json = resultJson(activity)
    assertTrue(json, json.contains("t1.mjpeg") && json.contains("completed") && json.contains("yes"))
  }
}
