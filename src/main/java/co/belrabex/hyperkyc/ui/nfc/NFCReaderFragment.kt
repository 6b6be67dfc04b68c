package co.belrabex.hyperkyc.ui.nfc

import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope

/**
 * NFC reader screen (argument "nfcUIState", tag "nfcFragment"): the members HKMainActivity and
 * ButtonVisibilityUpdater use. A tag the system delivers is handed to [nfcAdapter].
 */
class NFCReaderFragment : Fragment() {
    class Binding(val btnSkip: MaterialButton, val btnRetry: MaterialButton)
    class NfcConfig(val authentication: Map<String, String>? = null, val showSkipButton: Boolean = false)

    /** Reads the tag an NFC intent carries and reports it to [NFCResultCallback]. */
    class TagReader {
        fun parseIntent(intent: Intent, authentication: Map<String, String>, callback: NFCResultCallback) {
            @Suppress("DEPRECATION")
            val tag = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
            if (tag == null) callback.onResult(null, "No NFC tag in the intent")
            else callback.onResult(tag.id.joinToString("") { "%02x".format(it) }, null)
        }
    }

    var readAttempt = 0
    var readData: String? = null
    var readError: String? = null
    var statusCode: Int? = null
    var autoFinishTask: TimerTask? = null
    var autoFinishTimer: Timer? = null
    lateinit var binding: Binding
    val nfcAdapter = TagReader()
    private val nfcConfig = NfcConfig()

    fun uiScope(): CoroutineScope = viewLifecycleOwner.lifecycleScope
    fun config(): NfcConfig = nfcConfig
    fun nfcConfig(): NfcConfig = nfcConfig
}
