package co.belrabex.hyperkyc

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import co.belrabex.hyperkyc.ui.nfc.NFCReaderFragment
import co.belrabex.hyperkyc.ui.nfc.WebCoreNFCReaderFragment
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity
import com.google.android.material.button.MaterialButton

/** Tells the user how to hold the card; its button opens the NFC reader with the same state. */
class NFCInstructionFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.hk_fragment_nfc_instruction, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val button = ViewCompat.requireViewById<MaterialButton>(view, R.id.btnContinue)
        UIConfigProvider.instance.customisePrimaryButton(button)
        button.setOnClickListener {
            (requireActivity() as BaseActivity).showFragment(
                if (requireActivity() is HKWebCoreActivity) WebCoreNFCReaderFragment() else NFCReaderFragment(),
                bundleOf("nfcUIState" to requireArguments().getSerializable("nfcReaderUIState")),
                "nfcFragment"
            )
        }
    }
}
