/*
 * Tests that HyperKycViewModel's state survives being written and read back. run launches a
 * suspend block on the view model's scope, idles the main looper so the block can finish, and
 * rethrows anything it threw. One test persists a workflow at flow state 2 and restores it into a
 * new view model exactly once. The other stores an HVError and expects the first read to rethrow
 * it and the next one to fail with code 140.
 */
package co.belrabex.hyperkyc

import android.os.Looper
import androidx.lifecycle.viewModelScope
import co.belrabex.hyperkyc.ui.HyperKycViewModel
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hyperkyc.utils.stateHandler.HKStateData
import co.belrabex.hypersnapsdk.objects.HVError
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StateRestoreTest {
  private fun <T> run(vm: HyperKycViewModel, block: suspend () -> T): T {
    // Stays null if the block has not finished when the looper goes idle; the !! then fails the
    // test.
    var result: Result<T>? = null
    vm.viewModelScope.launch { result = runCatching { block() } }
    shadowOf(Looper.getMainLooper()).idle()
    return result!!.getOrThrow()
  }

  @Test
  fun workflowStateIsRestoredOnceFromTheStateFile() {
    val first = HyperKycViewModel(RuntimeEnvironment.getApplication())
    first.config.workflowConfigJson = """{"modules":[{"id":"a","type":"document"},{"id":"b","type":"face"}]}"""
    first.flowState = 2
    first.hyperKycData.modules["a"] = """{"x":1}"""
    // The looper is idled so the write has finished before a second view model reads the state
    // file.
    first.persistState(true, null, true)
    shadowOf(Looper.getMainLooper()).idle()
    val second = HyperKycViewModel(RuntimeEnvironment.getApplication())
    // A new view model over the same application finds the saved state and reports true.
    assertTrue(run(second) { second.restoreState() })
    assertEquals(2, second.flowState)
    assertEquals("""{"x":1}""", second.hyperKycData.modules["a"])
    // The first UI state after restoring is for module b, the second in the workflow.
    assertEquals("b", run(second) { second.uiState.first() }.tag)
    // A second restore returns false, so the saved state is used only once.
    assertEquals(false, run(second) { second.restoreState() })
  }

  @Test
  fun savedErrorIsRethrownAndMissingStateIs140() {
    val vm = HyperKycViewModel(RuntimeEnvironment.getApplication())
    val store = vm.dataSource
    run(vm) { store.storeState(HKStateData(hvError = HVError(3, "cancelled")), "web", true) }
    // The stored error is rethrown with its code 3.
    val saved = runCatching { run(vm) { store.retrieveState("web") } }.exceptionOrNull() as HVErrorException
    assertEquals(3, saved.hvError?.errorCode)
    // The state was used up by the first read, so a second read fails with 140.
    val missing = runCatching { run(vm) { store.retrieveState("web") } }.exceptionOrNull() as HVErrorException
    assertEquals(140, missing.hvError?.errorCode)
  }
}
