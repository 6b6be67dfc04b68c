/*
 * Runs a one-module NFC workflow in HKMainActivity. The card is a JSON file named by the
 * hyperkyc.nfcCard property: its keys are checked against the module's authentication, and its
 * data is what a read returns. startReader writes the workflow and the card, clicks past the
 * instruction screen, waits for nfcFragment and sends a tech-discovered intent as the tap. The
 * tests then check the finished result, the fragment's arguments after parcelling, or its error
 * state.
 */
package co.belrabex.hyperkyc.ui.nfc

import android.app.Activity
import android.content.Intent
import android.nfc.NfcAdapter
import android.os.Looper
import android.os.Parcel
import android.view.View
import androidx.fragment.app.FragmentActivity
import co.belrabex.hyperkyc.R
import co.belrabex.hyperkyc.data.models.HyperKycConfig
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import java.io.File
import java.nio.file.Files
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import workflowserver.WorkflowServer

/** The NFC module inside a workflow that HKMainActivity runs; the card is a file of test data. */
@RunWith(RobolectricTestRunner::class)
class NfcModuleTest {
  private val dir = Files.createTempDirectory("wf").toFile()
  private val server = WorkflowServer(dir).start()

  @After fun stop() = server.stop()

  /**
   * Polls up to 200 times, draining the main looper before each check so posted work has run and
   * sleeping 20 ms between rounds. A timeout returns silently and leaves the failure to the
   * assertion that follows.
   */
  private fun idleUntil(done: () -> Boolean) {
    repeat(200) { shadowOf(Looper.getMainLooper()).idle(); if (done()) return; Thread.sleep(20) }
  }

  private fun startReader(keys: String): Pair<ActivityController<Activity>, NFCReaderFragment> {
    dir.resolve("wf_nfc.json").writeText(
      """{"modules":[{"id":"nfc1","type":"nfc","showInstruction":true,"authentication":{"documentNumber":"X123"}}]}""")
    // Set here, not when the server starts, pointing at this test's server just before the
    // activity starts.
    System.setProperty("hyperkyc.workflowServer", server.url)
    System.setProperty("hyperkyc.nfcCard", File.createTempFile("card", ".json")
      .apply { writeText("""{"keys":$keys,"data":{"name":"ANN"}}""") }.path)
    @Suppress("UNCHECKED_CAST")
    val cls = Class.forName("co.belrabex.hyperkyc.ui.HKMainActivity") as Class<Activity>
    val intent = Intent(RuntimeEnvironment.getApplication(), cls).putExtra(HyperKycConfig.EXTRA,
      HyperKycConfig(appId = "app", appKey = "key", workflowId = "wf_nfc", transactionId = "t1"))
    val controller = Robolectric.buildActivity(cls, intent).setup()
    val activity = controller.get() as FragmentActivity
    // The instruction screen comes first; its continue button leads to the reader fragment.
    idleUntil { activity.findViewById<View>(R.id.btnContinue) != null }
    activity.findViewById<View>(R.id.btnContinue)!!.performClick()
    idleUntil { activity.supportFragmentManager.findFragmentByTag("nfcFragment")?.view != null }
    // newIntent hands the discovered intent to the running activity the way onNewIntent gets it;
    // the idle lets the read finish.
    controller.newIntent(Intent(NfcAdapter.ACTION_TECH_DISCOVERED))
    shadowOf(Looper.getMainLooper()).idle()
    return controller to activity.supportFragmentManager.findFragmentByTag("nfcFragment") as NFCReaderFragment
  }

  @Test
  fun cardWithMatchingKeysIsReadAndEndsTheWorkflow() {
    val (controller, _) = startReader("""{"documentNumber":"X123"}""")
    idleUntil { controller.get().isFinishing }
    val result = shadowOf(controller.get()).resultIntent
    // The result intent carries no JSON itself, only the path of a cached file holding it.
    val json = JSONObject(File(result.getStringExtra("hyperKycResult_cacheFilePath")!!).readText())
    assertTrue(json.toString(), json.toString().contains("ANN"))
  }

  @Test
  fun readerArgumentsSurviveBeingParcelled() {
    val (_, reader) = startReader("""{"documentNumber":"X123"}""")
    // Writing the bundle to a Parcel and reading it back makes nfcUIState go through real
    // serialization, which the live bundle would skip.
    val parcel = Parcel.obtain().apply { writeBundle(reader.requireArguments()); setDataPosition(0) }
    @Suppress("DEPRECATION")
    val state = parcel.readBundle(javaClass.classLoader)!!.getSerializable("nfcUIState") as WorkflowUIState.NFCReader
    assertEquals("nfc1", state.tag)
  }

  @Test
  fun wrongKeysOfferRetryAndCardGoneReportsConnectionError() {
    val (controller, reader) = startReader("""{"documentNumber":"Z9"}""")
    // Key Z9 against documentNumber X123: status 121 is expected, with retry visible.
    assertEquals(121, reader.statusCode)
    assertEquals(View.VISIBLE, reader.binding.btnRetry.visibility)
    // The card property is cleared before the next tag intent; the expected outcome is errorCode
    // 122 and a Failure flow status.
    System.setProperty("hyperkyc.nfcCard", "")
    controller.newIntent(Intent(NfcAdapter.ACTION_TAG_DISCOVERED))
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(122, reader.errorCode)
    assertEquals(NFCUIFlowModel.FlowStatus.Failure, reader.nfcVM.uiStateFlow.value!!.status)
  }
}
