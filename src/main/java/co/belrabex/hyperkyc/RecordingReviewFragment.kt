package co.belrabex.hyperkyc

import androidx.fragment.app.Fragment
import co.belrabex.hyperkyc.ui.models.WorkflowUIState

/** Review screen of the session recording (arguments: textConfigs, uploadUrl, filePath, showBackButton). */
class RecordingReviewFragment(val stopSessionFlowUiState: WorkflowUIState.StopSessionRecording? = null) : Fragment()
