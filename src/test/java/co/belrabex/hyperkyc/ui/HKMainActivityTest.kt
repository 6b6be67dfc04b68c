/*
 * Drives the main workflow activity end to end against a WorkflowServer that serves files from a
 * temp directory. It covers API modules, the finish status, a log upload asked for by remote
 * config, the retry and cancel screens, server-supplied text, the secure flag, back press and
 * restoring a saved workflow. The helpers waitFor and resultJson are shared with the other test
 * classes in this package. Each test writes the workflow file, launches through an
 * ActivityController and reads the outcome with result, which also checks RESULT_OK.
 */
package co.belrabex.hyperkyc.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.WindowManager
import co.belrabex.hyperkyc.R
import co.belrabex.hyperkyc.data.models.HyperKycConfig
import co.belrabex.hyperkyc.data.network.NetworkRepo
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import workflowserver.WorkflowServer

/** Runs the main looper until [check] holds (about 5 s at most). */
internal fun waitFor(check: () -> Boolean) {
  // The looper is idled before each check so posted work runs first; after 250 rounds the timeout
  // is thrown.
  repeat(250) { shadowOf(Looper.getMainLooper()).idle(); if (check()) return; Thread.sleep(20) }
  throw AssertionError("timed out")
}

/** The JSON of the result file the workflow activity handed back. */
internal fun resultJson(activity: Activity): String = File(shadowOf(activity).resultIntent.getStringExtra("hyperKycResult_cacheFilePath")!!).readText()

@RunWith(RobolectricTestRunner::class)
class HKMainActivityTest {
  // JUnit builds a new instance per test, so each test gets a fresh directory and server.
  private val dir = Files.createTempDirectory("wf").toFile()
  private val server = WorkflowServer(dir).start()
  private val config = HyperKycConfig(appId = "app", appKey = "key", workflowId = "wf1", transactionId = "t1")

  // The activity reads the server address from this property, so it must be set before any launch.
  @Before fun setUp() { System.setProperty("hyperkyc.workflowServer", server.url) }
  @After fun tearDown() = server.stop()

  // The file is written as wf1.json to match the config's workflowId.
  private fun workflow(vararg modules: String) =
    dir.resolve("wf1.json").writeText("""{"modules":[${modules.joinToString(",")}]}""")

  // By default the module posts to the server's /api/check, which is answered from api_check.json.
  private fun api(url: String = "${server.url}/api/check") = """{"id":"check","type":"api","url":"$url","body":{"a":1}}"""

  private fun launch(cfg: HyperKycConfig = config, saved: Bundle? = null): ActivityController<HKMainActivity> {
    val intent = Intent(RuntimeEnvironment.getApplication(), HKMainActivity::class.java).putExtra(HyperKycConfig.EXTRA, cfg)
    // setup with a bundle runs the full lifecycle from create to visible, restoring from saved
    // when one is given.
    return Robolectric.buildActivity(HKMainActivity::class.java, intent).setup(saved ?: Bundle())
  }

  /** The JSON of the result the activity handed back. */
  private fun result(activity: Activity): String {
    waitFor { activity.isFinishing }
    assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    return resultJson(activity)
  }

  private fun retryShown(a: HKMainActivity) = a.binding.btnRetry.visibility == View.VISIBLE

  @Test
  fun runsApiModuleAndReturnsResult() {
    workflow(api(), """{"id":"end","type":"finish","status":"auto_declined"}""")
    dir.resolve("api_check.json").writeText("""{"ok":true}""")
    val json = result(launch().get())
    assertTrue(json, json.contains("\"status\":\"auto_declined\"") && json.contains("\"transactionId\":\"t1\""))
    assertTrue(json, json.contains("check") && json.contains("ok"))
  }

  @Test
  fun savedLogsGoToTheServerWhenTheRemoteConfigAsks() {
    NetworkRepo.prefetchRemoteConfigDeferred = null  // no prefetch left by another test
    workflow(api())
    // The file is named after the appId app, and uploadLogs true asks the activity to send the
    // saved logs.
    dir.resolve("remote_app.json").writeText("""{"uploadLogs":true}""")
    val saved = RuntimeEnvironment.getApplication().filesDir.resolve("hv/logs/app.log").apply { parentFile!!.mkdirs(); writeText("last run") }
    launch()
    // The local log is deleted once it has been sent, and the server stores it under logs/app.
    waitFor { !saved.exists() }
    assertEquals("last run", dir.resolve("logs/app/app.log").readText())
  }

  @Test
  fun configWithoutWorkflowEndsWith104() {
    val json = result(launch(config.copy(workflowId = null)).get())
    assertTrue(json, json.contains("\"errorCode\":104") && json.contains("workflowId is empty"))
  }

  @Test
  fun retryRunsFailedApiModuleAgain() {
    // Starting and then stopping a server yields a port with nothing listening on it, so the first
    // call fails.
    val apiServer = WorkflowServer(dir).start().apply { stop() }
    // The url ends in :port, which is read back so a new server can start later on the same
    // address.
    val port = apiServer.url.substringAfterLast(':').toInt()
    workflow(api("${apiServer.url}/api/check"))
    dir.resolve("api_check.json").writeText("{}")
    val activity = launch().get()
    waitFor { retryShown(activity) }
    assertEquals(activity.getString(R.string.hk_api_error_message), activity.binding.tvRetryTitle.text.toString())
    // Bringing a server up on the same port lets the retried call succeed.
    val upAgain = WorkflowServer(dir, port).start()
    try {
      activity.binding.btnRetry.performClick()
      // With no finish module in the workflow, the completed run still reports auto_approved.
      assertTrue(result(activity).contains("auto_approved"))
    } finally { upAgain.stop() }
  }

  @Test
  fun cancelOnRetryScreenEndsWith111() {
    // The call to this loopback address fails, which brings up the retry screen.
    workflow(api("http://127.0.0.1:1/api/check"))
    val activity = launch().get()
    waitFor { retryShown(activity) }
    activity.binding.btnCancel.performClick()
    assertTrue(result(activity).contains("\"errorCode\":111"))
  }

  @Test
  fun retryScreenShowsServerText() {
    workflow(api("http://127.0.0.1:1/api/check"))
    // A text file named after the workflow overrides the retry screen's network error message
    // through its commons key.
    dir.resolve("wf1_text.json").writeText("""{"commons":{"hk_api_network_error_text":"Server down"}}""")
    val activity = launch().get()
    waitFor { retryShown(activity) }
    assertEquals("Server down", activity.binding.tvRetryTitle.text.toString())
  }

  @Test
  fun secureWorkflowSecuresActivitiesOpenedOverIt() {
    dir.resolve("wf1.json").writeText("""{"properties":{"secure":true},"modules":[{"id":"doc","type":"nfc","showInstruction":true}]}""")
    val activity = launch().get()
    // flowState reaches 1 while the first module, nfc with showInstruction, waits on its screen.
    waitFor { activity.viewModel.flowState == 1 }
    // A plain Activity created afterwards also gets FLAG_SECURE, which shows that the secure
    // property reaches windows outside HKMainActivity.
    val over = Robolectric.buildActivity(Activity::class.java).create().get()
    assertTrue(over.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
  }

  @Test
  fun backEndsWithUserCancelled() {
    workflow("""{"id":"doc","type":"nfc","showInstruction":true}""")
    val activity = launch().get()
    waitFor { activity.viewModel.flowState == 1 }
    // Pressing back on a waiting module ends the workflow as user_cancelled with errorCode 103.
    @Suppress("DEPRECATION") activity.onBackPressed()
    val json = result(activity)
    assertTrue(json, json.contains("user_cancelled") && json.contains("\"errorCode\":103"))
  }

  @Test
  fun savedWorkflowResumesInNewActivity() {
    workflow(api(), """{"id":"doc","type":"nfc","showInstruction":true}""", """{"id":"end","type":"finish","status":"manual_review"}""")
    dir.resolve("api_check.json").writeText("""{"ok":true}""")
    val first = launch()
    // Here the API module has finished and the nfc module, second in the list, holds the flow.
    waitFor { first.get().viewModel.flowState == 2 }
    // The first activity's state is captured before it is destroyed so that the second launch can
    // restore from it.
    val saved = Bundle().also { first.saveInstanceState(it) }
    first.pause().stop().destroy()
    dir.resolve("api_check.json").delete()  // the API module is not run again
    val second = launch(saved = saved).get()
    waitFor { second.viewModel.flowState == 2 }
    // Moves past the waiting nfc module to the finish module.
    second.flowForwardOrFinish()
    val json = result(second)
    // ok comes from the first run's API response, carried across in the saved state.
    assertTrue(json, json.contains("manual_review") && json.contains("ok"))
  }
}
