/*
 * Runs one face or document capture module followed by a finish module inside HKMainActivity,
 * against a local WorkflowServer, with the camera fed the face image from cameraImage. run builds
 * the workflow and sets the server reply for the module's upload URL. It then drives the looper
 * while an optional step callback acts on the screen, and returns the result file's JSON for
 * string checks.
 */
package co.belrabex.hyperkyc.ui

import android.view.View
import android.content.Intent
import android.os.Looper
import co.belrabex.hyperkyc.data.models.HyperKycConfig
import co.belrabex.hypersnapsdk.cameraImage
import java.io.File
import java.nio.file.Files
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import workflowserver.WorkflowServer

/** The face and document modules inside a workflow that HKMainActivity runs; the camera sees a drawn face. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CaptureModulesTest {
  private val dir = Files.createTempDirectory("wf").toFile()
  private val server = WorkflowServer(dir).start()

  @After fun stop() = server.stop()

  /** Runs a workflow of one [type] module ([extra] JSON fields) whose server answers [reply]; the result's JSON. */
  private fun run(type: String, extra: String, reply: String, step: (HKMainActivity) -> Unit = {}): String {
    // The module id is the type plus 1 (face1, document1), and extra is spliced into the module
    // object, so it must begin with a comma. The trailing finish module supplies the auto_approved
    // status on success.
    dir.resolve("wf_face.json").writeText(
      """{"modules":[{"id":"${type}1","type":"$type","url":"${server.url}/api/liveness"$extra},{"id":"end","type":"finish","status":"auto_approved"}]}""")
    // The module posts to /api/liveness, so this file is the body the server answers with.
    dir.resolve("api_liveness.json").writeText(reply)
    System.setProperty("hyperkyc.workflowServer", server.url)
    System.setProperty("cameraview.image", cameraImage(face = true).path)
    val intent = Intent(RuntimeEnvironment.getApplication(), HKMainActivity::class.java).putExtra(HyperKycConfig.EXTRA,
      HyperKycConfig(appId = "app", appKey = "key", workflowId = "wf_face", transactionId = "t1"))
    val activity = Robolectric.buildActivity(HKMainActivity::class.java, intent).setup().get()
    // Each of up to 300 rounds advances the looper by 100 ms of clock time so delayed posts fire,
    // then lets step act on the current screen.
    repeat(300) { if (activity.isFinishing) return@repeat; shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); step(activity); Thread.sleep(20) }
    return resultJson(activity)
  }

  @Test
  fun capturedFaceIsSentAndKeptAsTheModuleResult() {
    val json = run("face", "", """{"status":"success"}""")
    assertTrue(json, json.contains("\"status\":\"auto_approved\"") && json.contains("face1") && json.contains("fullFaceImagePath"))
  }

  @Test
  fun endStateScreenShowsTheOutcomeAndContinueMovesOn() {
    var shown = ""
    val json = run("face", ""","showEndState":"true"""", "{}") {
      // On the end-state screen the retry button acts as continue: the title is captured first,
      // then the click moves the flow on to the finish module.
      if (it.binding.btnRetry.visibility == View.VISIBLE) { shown = it.binding.tvRetryTitle.text.toString(); it.binding.btnRetry.performClick() }
    }
    assertEquals("Done", shown)
    assertTrue(json, json.contains("\"status\":\"auto_approved\""))
  }

  @Test
  fun statusCodeOutsideTheAllowedOnesEndsWith104AndTheServerMessage() {
    // Only 201 is allowed, so the server's answer falls outside the list and its error field
    // becomes the message of error 104.
    val json = run("face", ""","allowedStatusCodes":[201]""", """{"error":"Face not live"}""")
    assertTrue(json, json.contains("\"errorCode\":104") && json.contains("Face not live"))
  }

  @Test
  fun documentPictureIsSentAndKeptWithItsSide() {
    // One entry under details is a single document, so the module succeeds and its result keeps
    // the requested back side.
    val json = run("document", ""","side":"back"""", """{"status":"success","result":{"details":[{"name":"ANN"}]}}""")
    assertTrue(json, json.contains("\"status\":\"auto_approved\"") && json.contains("document1") && json.contains("back"))
  }

  @Test
  fun documentWithSeveralDocumentsFoundEndsWith104() {
    // Two entries under details count as several documents, which ends the module with 104 even
    // though the reply's status is success.
    val json = run("document", "", """{"status":"success","result":{"details":[{},{}]}}""")
    assertTrue(json, json.contains("\"errorCode\":104") && json.contains("Multiple documents detected"))
  }
}
