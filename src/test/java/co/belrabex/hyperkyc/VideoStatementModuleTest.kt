/*
 * Runs the video statement module end to end. A local WorkflowServer serves a one-module workflow
 * written to a temp folder; HKMainActivity starts it, and the camera frame, the spoken text and
 * the microphone audio come in through system properties and a ShadowAudioRecord source. result
 * turns the main looper until the activity finishes and parses its result JSON; the module's
 * output sits in extras under vs1 as a JSON string whose statements array holds one log per
 * attempt. Tests cover a pass, a face leaving the frame, restarts, refused permissions,
 * synchronous and deferred speech matching, and the session recorder's encoding callback.
 */
package co.belrabex.hyperkyc

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.content.Intent
import android.os.Looper
import co.belrabex.hyperkyc.data.models.HyperKycConfig
import co.belrabex.hyperkyc.ui.HKMainActivity
import co.belrabex.hyperkyc.ui.resultJson
import co.belrabex.hypersnapsdk.cameraImage
import java.io.File
import java.nio.ByteBuffer
import java.nio.file.Files
import java.time.Duration
import microphone.Microphone
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowAudioRecord
import workflowserver.WorkflowServer

/** The video statement module inside a workflow that HKMainActivity runs; the person says [spoken]. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VideoStatementModuleTest {
  /**
   * JUnit builds a new instance for each test, so each test gets its own folder and running
   * server.
   */
  private val dir = Files.createTempDirectory("wf").toFile()
  private val server = WorkflowServer(dir).start()

  /**
   * The audio source is cleared so a later test does not read this test's microphone.
   */
  @After fun stop() { server.stop(); ShadowAudioRecord.clearSource() }

  /** Starts the workflow; the microphone is allowed when [mic], the camera when [camera]. */
  private fun start(spoken: String, sync: Boolean, mic: Boolean = true, restarts: Int = 0, camera: Boolean = true): HKMainActivity {
    // Every URL the module calls lives under this one server path.
    val vs = server.url + "/videoStatement"
    // One statement s1 of 2000 ms with face detection allowing 300 ms out of frame, liveness and
    // speech matching; only the match's isSync and the allowed restarts change between tests.
    dir.resolve("wf_vs.json").writeText("""{"modules":[{"id":"vs1","type":"videoStatement","properties":{"url":"$vs","allowedRestarts":$restarts,
      "start":"s1","speechToTextMatchUrl":"$vs/speechToTextMatch","livenessUrl":"$vs/liveness","statements":{"s1":{"text":"I agree to the terms.",
      "duration":2000,"checks":{"faceDetection":{"enable":true,"isSync":true,"maxOutOfFrameTime":300},"liveness":{"enable":true,"isSync":true},
      "speechToTextMatching":{"enable":true,"isSync":$sync}}}}}}]}""")
    // All three properties are set before the activity starts, so the workflow and the camera read
    // them from the start.
    System.setProperty("hyperkyc.workflowServer", server.url)
    System.setProperty("cameraview.image", cameraImage(face = true).path)
    System.setProperty("speech.spokenText", spoken)
    // The app's audio reads are served from Microphone.read.
    ShadowAudioRecord.setSourceProvider { object : ShadowAudioRecord.AudioRecordSource {
      override fun readInDirectBuffer(buffer: ByteBuffer, size: Int, isBlocking: Boolean) = Microphone.read(buffer, size)
    } }
    val cls = HKMainActivity::class.java
    val intent = Intent(RuntimeEnvironment.getApplication(), cls).putExtra(HyperKycConfig.EXTRA,
      HyperKycConfig(appId = "app", appKey = "key", workflowId = "wf_vs", transactionId = "t1"))
    // A permission not granted here has to be asked for by the activity, which the refusal tests
    // rely on.
    if (mic) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
    if (camera) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    return Robolectric.buildActivity(cls, intent).setup().get()
  }

  private fun result(activity: Activity): JSONObject {
    // Up to 800 rounds of 50 ms looper time plus a 20 ms real sleep so background threads can move
    // on; that is at most 40 s of looper time, after which the result is read even if the activity
    // is still open.
    repeat(800) { if (!activity.isFinishing) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) } }
    return JSONObject(resultJson(activity))
  }

  /** Runs the workflow; returns the module's result and its first statement's log. */
  private fun run(spoken: String, sync: Boolean): Pair<JSONObject, JSONObject> {
    val result = result(start(spoken, sync))
    // The module's result is itself a JSON string and is parsed a second time.
    val data = JSONObject(result.getJSONObject("extras").getString("vs1"))
    return data to JSONArray(data.getString("statements")).getJSONObject(0)
  }

  @Test
  fun spokenStatementPassesAndEndsTheWorkflow() {
    val (data, statement) = run("I agree to the terms", sync = true)
    assertEquals("yes", data.getString("isPass"))
    assertEquals("I agree to the terms", statement.getString("speechToText"))
    assertEquals("yes", statement.getJSONObject("faceDetection").getJSONObject("results").getString("inFrame"))
    assertEquals("yes", statement.getJSONObject("liveness").getJSONObject("results").getString("live"))
  }

  @Test
  fun faceOutOfFrameLongerThanAllowedFailsFaceDetection() {
    val activity = start("I agree to the terms", sync = true)
    // The fragment is searched for anew on each read, as it may not exist yet; runCatching in the
    // loop counts a missing fragment as not checking.
    val vm = { activity.supportFragmentManager.fragments.filterIsInstance<VideoStatementFragment>().first().videoStatementVM }
    // Waits up to 400 rounds for the checks to be running before the face is taken away.
    repeat(400) { if (!runCatching { vm().isChecking }.getOrDefault(false)) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) } }
    // The frame file is overwritten with a faceless image, so the face stays out longer than the
    // 300 ms allowed.
    cameraImage(face = false).copyTo(File(System.getProperty("cameraview.image")!!), overwrite = true)
    val data = JSONObject(result(activity).getJSONObject("extras").getString("vs1"))
    val statement = JSONArray(data.getString("statements")).getJSONObject(0)
    assertEquals("no", statement.getJSONObject("faceDetection").getJSONObject("results").getString("inFrame"))
  }

  @Test
  fun failedCheckRestartsTheStatementsUntilTheRestartsAreUsedUp() {
    // The wrong words fail the match; one restart is allowed, so there are two attempts in the log
    // and the module still fails.
    val data = JSONObject(result(start("I do not agree", sync = true, restarts = 1)).getJSONObject("extras").getString("vs1"))
    assertEquals("no", data.getString("isPass"))
    assertEquals(2, JSONArray(data.getString("statements")).length())
  }

  @Test
  fun refusedMicrophoneEndsTheWorkflowWhenItsDialogIsCancelled() = refuseAndCancel(start("I agree", sync = true, mic = false), "Mic")

  @Test
  fun refusedCameraEndsTheWorkflowWhenItsDialogIsCancelled() = refuseAndCancel(start("I agree", sync = true, camera = false), "Camera")

  private fun refuseAndCancel(activity: HKMainActivity, what: String) {
    // Waits up to 200 rounds for the activity to ask for the missing permission.
    repeat(200) { if (shadowOf(activity).lastRequestedPermission == null) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) } }
    val request = shadowOf(activity).lastRequestedPermission
    // The request is answered as denied, as when the person refuses.
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
    shadowOf(Looper.getMainLooper()).idle()
    // Cancelling the dialog shown after the refusal is what ends the workflow.
    ShadowAlertDialog.getLatestAlertDialog().cancel()
    val result = result(activity)
    assertEquals("auto_declined", result.getString("status"))
    assertEquals(106, result.getInt("errorCode"))
    // The message is built from what: Mic gives "Mic permission denied".
    assertEquals("$what permission denied", result.getString("errorMessage"))
  }

  @Test
  fun otherWordsFailTheMatchWhetherCheckedAtOnceOrAtTheEnd() {
    // Each round starts a fresh activity on the same server, once with the match checked at once
    // and once at the end.
    for (sync in listOf(true, false)) {
      val (data, statement) = run("I do not agree", sync)
      assertEquals("no", data.getString("isPass"))
      assertEquals("no", statement.getJSONObject("speechToTextMatching").getJSONObject("results").getString("match"))
    }
  }

  @Test
  fun encodedSessionGoesToItsCallbackUnlessDiscarded() {
    val got = mutableListOf<File>()
    // The callback collects every file it is handed.
    val recorder = HVSessionRecorder().apply { mCallback = { got += it } }
    val kept = File.createTempFile("session", ".mp4")
    EncodingCompleteListener(recorder, RuntimeEnvironment.getApplication(), null).onEncodingComplete(kept)
    recorder.isDiscarded = true
    // Once the recorder is discarded, the second file is not passed on.
    EncodingCompleteListener(recorder, RuntimeEnvironment.getApplication(), null).onEncodingComplete(File("other.mp4"))
    assertEquals(listOf(kept), got)
    // outputFile is left null after both completions.
    assertEquals(null, recorder.outputFile)
  }
}
