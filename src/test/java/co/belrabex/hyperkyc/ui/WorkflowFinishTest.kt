/*
 * Checks that an API module whose call is refused, then cancelled on its retry screen, ends the
 * workflow through requests to the server. Those requests leave a state file with the error status
 * and the earlier results, plus a finish file. cancelRefusedApiModule sets up m1 with a reply and
 * m2 without one, waits for m2's retry screen and clicks cancel. The test then reads what the
 * server stored and the result file.
 */
package co.belrabex.hyperkyc.ui

import android.content.Intent
import android.view.View
import co.belrabex.hyperkyc.data.models.HyperKycConfig
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import workflowserver.WorkflowServer

/** An API module's refused call, cancelled on the retry screen, ends through the workflow's finish requests. */
@RunWith(RobolectricTestRunner::class)
class WorkflowFinishTest {
  private val dir = Files.createTempDirectory("wf").toFile()
  private val server = WorkflowServer(dir).start().also { System.setProperty("hyperkyc.workflowServer", it.url) }

  @After fun tearDown() = server.stop()

  private fun cancelRefusedApiModule(): HKMainActivity {
    // Only m1 gets a reply file, so it succeeds and its data first is kept.
    dir.resolve("api_m1.json").writeText("""{"first":1}""")
    // m2 has no reply file: the server refuses it with 404
    dir.resolve("wf1.json").writeText("""{"modules":[{"id":"m1","type":"api","url":"${server.url}/api/m1","body":{}},{"id":"m2","type":"api","url":"${server.url}/api/m2","body":{}}]}""")
    val config = HyperKycConfig(appId = "app", appKey = "key", workflowId = "wf1", transactionId = "t1")
    val intent = Intent(RuntimeEnvironment.getApplication(), HKMainActivity::class.java).putExtra(HyperKycConfig.EXTRA, config)
    val activity = Robolectric.buildActivity(HKMainActivity::class.java, intent).setup().get()
    waitFor { activity.viewModel.flowState == 2 && activity.binding.btnCancel.visibility == View.VISIBLE }  // m2's retry screen
    activity.binding.btnCancel.performClick()
    return activity
  }

  @Test
  fun cancelledFailureSendsStateAndFinishRequests() {
    val activity = cancelRefusedApiModule()
    waitFor { activity.isFinishing }
    // The server stores the state request under transactions/app/t1, the config's appId and
    // transactionId. It carries the error status and m1's data.
    val state = dir.resolve("transactions/app/t1/state.json").readText()
    assertTrue(state, state.contains("\"status\":\"error\"") && state.contains("first"))
    assertTrue(dir.resolve("transactions/app/t1/finish.json").isFile)
    val json = resultJson(activity)
    // The refused call's 404 becomes the result's errorCode.
    assertTrue(json, json.contains("\"status\":\"error\"") && json.contains("\"errorCode\":404"))
  }
}
