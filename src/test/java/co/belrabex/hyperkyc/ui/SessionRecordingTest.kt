/*
 * Runs a workflow made of a web-view module followed by stopSessionRecording, and checks the
 * session file kept under filesDir/hv/session, named by transaction id. start writes the workflow
 * and waits until the page is shown and frames have been written. One test ends the page through
 * its redirect link, clicks Upload on the review screen and compares the server's copy with the
 * local file. The other backs out of the workflow and expects the file to be deleted.
 */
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import workflowserver.WorkflowServer

/** A workflow recorded up to its stopSessionRecording module, reviewed and uploaded to the server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SessionRecordingTest {
  private val dir = Files.createTempDirectory("wf").toFile()
  /**
   * The property is set while the test instance is built, so it is in place before any activity
   * reads it.
   */
  private val server = WorkflowServer(dir).start().also { System.setProperty("hyperkyc.workflowServer", it.url) }

  @After fun tearDown() = server.stop()

  private val app = RuntimeEnvironment.getApplication()

  /** Starts workflow [id] (a web-view module, then the stop) and waits for the page and the first frames. */
  private fun start(id: String, review: Boolean): ActivityController<HKMainActivity> {
    // uploadUrl points at the server, which keeps the uploaded bytes under recordings/app in dir.
    dir.resolve("$id.json").writeText("""{"modules":[{"id":"w1","type":"webview","url":"https://kyc.test/start","showBackButton":true},
      {"id":"rec","type":"stopSessionRecording","showRecordingReview":$review,"uploadUrl":"${server.url}/recordings/app/t-$id.mjpeg"}]}""")
    val config = HyperKycConfig(appId = "app", appKey = "key", workflowId = id, transactionId = "t-$id")
    val controller = Robolectric.buildActivity(HKMainActivity::class.java,
      Intent(app, HKMainActivity::class.java).putExtra(HyperKycConfig.EXTRA, config)).setup()
    val recording = app.filesDir.resolve("hv/session/t-$id.mjpeg")
    // Waits until the page fragment exists and the recording file has its first bytes.
    waitFor { controller.get().supportFragmentManager.fragments.any { it is HKWebViewFragment } && recording.length() > 0 }
    return controller
  }

  private fun page(activity: HKMainActivity) = activity.supportFragmentManager.fragments.first { it is HKWebViewFragment }.view as ViewGroup

  @Test
  fun recordedSessionIsReviewedAndUploaded() {
    val activity = start("wf1", review = true).get()
    val recording = app.filesDir.resolve("hv/session/t-wf1.mjpeg")
    val page = page(activity)
    val webView = (0 until page.childCount).map(page::getChildAt).first { it is WebView } as WebView
    // The app's redirect link ends the web-view module, so the flow moves on to
    // stopSessionRecording.
    @Suppress("DEPRECATION") shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "hyperkyc://done")

    waitFor { activity.supportFragmentManager.fragments.any { it is RecordingReviewFragment } }
    val review = activity.supportFragmentManager.fragments.first { it is RecordingReviewFragment }.view as ViewGroup
    // The review screen's button is found by its Upload text among the root's direct children.
    val upload = (0 until review.childCount).map(review::getChildAt).filterIsInstance<Button>().first { it.text == "Upload" }
    upload.performClick()
    waitFor { activity.isFinishing }
    val uploaded = dir.resolve("recordings/app/t-wf1.mjpeg").readBytes()
    // The local recording is still in place after the upload and matches the server's copy byte
    // for byte.
    assertArrayEquals(recording.readBytes(), uploaded)
    assertTrue(uploaded[0] == 0xFF.toByte() && uploaded[1] == 0xD8.toByte())  // JPEG frames
    val json = resultJson(activity)
    assertTrue(json, json.contains("t-wf1.mjpeg") && json.contains("completed") && json.contains("yes"))
  }

  @Test
  fun workflowEndedBeforeItsStopDropsTheRecordingFile() {
    val controller = start("wf2", review = false)
    val recording = app.filesDir.resolve("hv/session/t-wf2.mjpeg")
    // The user backs out of the workflow from its first module.
    ((page(controller.get()).getChildAt(0) as ViewGroup).getChildAt(0) as Button).performClick()
    waitFor { controller.get().isFinishing }
    // The activity is also taken through destroy before the test waits for the file to be deleted.
    controller.pause().stop().destroy()
    waitFor { !recording.exists() }
    assertFalse(recording.exists())
  }
}
