package co.belrabex.hyperkyc.ui.nfc

import android.content.Intent
import android.nfc.NfcAdapter
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import co.belrabex.hyperkyc.HKBaseActivity
import co.belrabex.hyperkyc.NFCInstructionFragment
import co.belrabex.hyperkyc.R
import co.belrabex.hyperkyc.data.models.WorkflowConfig
import co.belrabex.hyperkyc.ui.HyperKycViewModel
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import com.google.gson.JsonParser
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Hosts the module's fragments as HKMainActivity does, until it is in the build. */
class NfcHost : HKBaseActivity() {
  val vm: HyperKycViewModel by viewModels()
  override val contentView by lazy { FrameLayout(this).apply { id = R.id.flContent } }
  override fun containerId() = R.id.flContent
  override fun onCreate(savedInstanceState: Bundle?) {
    setTheme(R.style.HKTheme); super.onCreate(savedInstanceState); setContentView(contentView)
  }
}

@RunWith(RobolectricTestRunner::class)
class NfcModuleTest {

  private fun startReader(card: String?): Pair<NfcHost, NFCReaderFragment> {
    System.setProperty("hyperkyc.nfcCard", card?.let { File.createTempFile("card", ".json").apply { writeText(it) }.path } ?: "")
    val host = Robolectric.buildActivity(NfcHost::class.java).setup().get()
    host.vm.config.workflowConfig = WorkflowConfig(modules = listOf(JsonParser.parseString(
      """{"id":"nfc1","type":"nfc","authentication":{"documentNumber":"X123"}}""").asJsonObject))
    host.vm.flowState = 1
    host.showFragment(NFCInstructionFragment(), bundleOf("nfcReaderUIState" to WorkflowUIState.NFCReader("nfc1", true)))
    shadowOf(Looper.getMainLooper()).idle()
    host.findViewById<View>(R.id.btnContinue)!!.performClick()
    shadowOf(Looper.getMainLooper()).idle()
    val reader = host.supportFragmentManager.findFragmentByTag("nfcFragment") as NFCReaderFragment
    reader.nfcAdapter.parseIntent(Intent(NfcAdapter.ACTION_TECH_DISCOVERED), reader.config().authentication!!, NFCResultCallback(reader))
    shadowOf(Looper.getMainLooper()).idle()
    return host to reader
  }

  @Test
  fun cardReadWithMatchingKeysEndsTheModule() {
    val (host, _) = startReader("""{"keys":{"documentNumber":"X123"},"data":{"name":"ANN"}}""")
    assertEquals("""{"name":"ANN"}""", host.vm.hyperKycData.modules["nfc1"])
    assertTrue(host.vm.isFinished())
  }

  @Test
  fun wrongKeysOfferRetryAndCardGoneReportsConnectionError() {
    val (_, reader) = startReader("""{"keys":{"documentNumber":"Z9"},"data":{}}""")
    assertEquals(121, reader.statusCode)
    assertEquals(View.VISIBLE, reader.binding.btnRetry.visibility)
    System.setProperty("hyperkyc.nfcCard", "")
    reader.nfcAdapter.parseIntent(Intent(NfcAdapter.ACTION_TAG_DISCOVERED), mapOf(), NFCResultCallback(reader))
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(122, reader.errorCode)
    assertEquals(NFCUIFlowModel.FlowStatus.Failure, reader.nfcVM.uiStateFlow.value!!.status)
  }
}
