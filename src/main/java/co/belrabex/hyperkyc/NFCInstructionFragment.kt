package co.belrabex.hyperkyc

import androidx.fragment.app.Fragment

/** Instruction screen shown before the NFC reader (argument "nfcReaderUIState"). */
class NFCInstructionFragment : Fragment()
