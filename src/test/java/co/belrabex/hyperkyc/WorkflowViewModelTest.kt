/*
 * Tests HyperKycViewModel against workflow JSON. One test loads a workflow from a local
 * WorkflowServer and runs an api module through to a finish module. Another rejects a config with
 * neither appKey nor accessToken. The last resolves variables from inputs and from stored module
 * replies.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.data.models.HyperKycConfig
import co.belrabex.hyperkyc.data.models.WorkflowConfig
import com.google.gson.Gson
import co.belrabex.hyperkyc.ui.HyperKycViewModel
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import java.nio.file.Files
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import workflowserver.WorkflowServer

@RunWith(RobolectricTestRunner::class)
class WorkflowViewModelTest {

  private fun viewModel() = HyperKycViewModel(RuntimeEnvironment.getApplication())

  @Test
  fun loadsWorkflowRunsApiModuleAndFinishes() {
    val dir = Files.createTempDirectory("wf").toFile()
    val server = WorkflowServer(dir).start()
    try {
      // An api module that posts {"a":1} to the server, followed by a finish module with status
      // auto_declined.
      dir.resolve("wf1.json").writeText(
        """{"modules":[{"id":"check","type":"api","url":"${server.url}/api/check","body":{"a":1}},
           {"id":"end","type":"finish","status":"auto_declined"}]}"""
      )
      // The server answers /api/check from this file.
      dir.resolve("api_check.json").writeText("""{"ok":true}""")
      // Points the view model's workflow fetch at the local server.
      System.setProperty("hyperkyc.workflowServer", server.url)
      val vm = viewModel()
      runBlocking {
        vm.loadWorkflowConfig(HyperKycConfig(appId = "app", appKey = "key", workflowId = "wf1")).getOrThrow()
        // Moves to the first module, whose UI state is the ApiCall read just below.
        vm.flowForward()
        // The value makeApiCall returns is closed because the test does not read it.
        vm.makeApiCall(vm.uiState.first() as WorkflowUIState.ApiCall, false).close()
        val event = vm.finishEvent.first()
        assertEquals("auto_declined", event.status)
        // The api reply is kept as a string under the module id check.
        assertEquals("""{"ok":true}""", event.data!!.modules["check"])
      }
    } finally {
      server.stop()
    }
  }

  @Test
  fun configWithoutKeyOrTokenIsInvalid() {
    val (valid, message) = viewModel().validateConfig(HyperKycConfig(appId = "app", workflowId = "wf1"))
    assertEquals(false, valid)
    assertEquals("appKey or accessToken is required", message)
  }

  @Test
  fun variablesResolveFromInputsAndModuleReplies() {
    val vm = viewModel()
    // The load's result is not checked; the call is here so the inputs land in the config.
    runBlocking { vm.loadWorkflowConfig(HyperKycConfig(appId = "app", inputs = mapOf("name" to "Ann"))) }
    // A workflow with one module named check is set, so check.score.value names a known reply
    // path.
    vm.config.workflowConfig = Gson().fromJson("""{"modules":[{"id":"check"}]}""", WorkflowConfig::class.java)
    vm.hyperKycData.modules["check"] = """{"score":{"value":7}}"""
    // {inputs.name} gives Ann, the bare check.score.value gives 7 from the stored reply, and
    // example.com is left alone because no module has that id.
    assertEquals("Hi Ann, score 7 at example.com", vm.injectVariables(false, "Hi {inputs.name}, score check.score.value at example.com"))
  }
}
