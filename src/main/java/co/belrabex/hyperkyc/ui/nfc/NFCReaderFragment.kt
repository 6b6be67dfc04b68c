package co.belrabex.hyperkyc.ui.nfc

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import co.belrabex.hyperkyc.ButtonVisibilityUpdater
import co.belrabex.hyperkyc.R
import co.belrabex.hyperkyc.UIConfigProvider
import co.belrabex.hyperkyc.ui.HyperKycViewModel
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask

/**
 * Reads the chip of an identity card for the NFC module: the activity passes each tag intent to
 * [nfcAdapter], and the result (or null when skipped or failed) goes back to the workflow.
 */
open class NFCReaderFragment : Fragment() {

    class Binding(val root: View) {
        val tvStatus: TextView = ViewCompat.requireViewById(root, R.id.tvNfcStatus)
        val btnSkip: MaterialButton = ViewCompat.requireViewById(root, R.id.btnSkip)
        val btnRetry: MaterialButton = ViewCompat.requireViewById(root, R.id.btnRetry)
        val buttons: UIConfigProvider get() = UIConfigProvider.instance
    }

    /** The module's settings: the keys that open the chip and whether skipping is offered. */
    class Config(val authentication: Map<String, String>?, val showSkipButton: Boolean)

    lateinit var binding: Binding
    val nfcAdapter = NfcCardReader()
    val nfcVM = NfcUiFlowController()
    private val viewModel: HyperKycViewModel by activityViewModels()

    var readAttempt = -1
    var readData: JSONObject? = null
    var readError: String? = null
    var statusCode = 0
    var errorCode = 0
    var errorMessage: String? = null
    var status: String? = null
    var autoFinishTask: TimerTask? = null
    var autoFinishTimer: Timer? = null

    protected val uiState get() = requireArguments().getSerializable("nfcUIState") as WorkflowUIState.NFCReader

    fun uiScope(): CoroutineScope = viewLifecycleOwner.lifecycleScope

    open fun config(): Config {
        val module = viewModel.workflowConfig.modules.firstOrNull { it.get("id")?.asString == uiState.tag }
        val auth = module?.getAsJsonObject("authentication")?.entrySet()?.associate { it.key to it.value.asString }
        return Config(auth, module?.get("showSkipButton")?.asBoolean ?: false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = Binding(inflater.inflate(R.layout.hk_fragment_nfc_reader, container, false))
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        nfcVM.loadUIStates()
        nfcVM.updateFlow()
        binding.tvStatus.setText(R.string.hk_nfc_ready)
        binding.btnRetry.setOnClickListener {
            readAttempt = -1
            binding.tvStatus.setText(R.string.hk_nfc_ready)
            showButtons(false)
        }
        binding.btnSkip.setOnClickListener { sendResult(null) }
        showButtons(false)
    }

    /** Shows or hides the skip and retry buttons. */
    open fun showButtons(visible: Boolean) {
        uiScope().launch { ButtonVisibilityUpdater(this@NFCReaderFragment, visible).update() }
    }

    /** Shows a failed read: the status text and the Failed step of the screen. */
    fun updateStatus(code: Int, message: String) {
        statusCode = code
        readAttempt++
        binding.tvStatus.text = message
        nfcVM.updateStatus(NFCUIFlowModel.UiState.Failed, NFCUIFlowModel.FlowStatus.Failure)
    }

    /** A failed read offers retry and skip until [MAX_ATTEMPTS] reads have failed. */
    fun shouldShowDialog(code: Int): Boolean = readAttempt + 1 < MAX_ATTEMPTS

    /** The module's data when no card data is sent: the read's status ("skipped" before any read) and error. */
    protected fun skippedData(): JSONObject = JSONObject().put("status", status ?: "skipped")
        .put("errorCode", errorCode).put("errorMessage", errorMessage)

    /** The module's result goes to the workflow, which moves on to the next module. */
    open fun sendResult(result: JSONObject?) {
        val data = result ?: skippedData()
        viewModel.hyperKycData.modules[uiState.tag] = data.toString()
        viewModel.flowForward()
    }

    companion object {
        const val MAX_ATTEMPTS = 3
    }
}
