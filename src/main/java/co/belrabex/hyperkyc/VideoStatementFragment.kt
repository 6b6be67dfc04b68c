package co.belrabex.hyperkyc

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import co.belrabex.hyperkyc.ui.HyperKycViewModel
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hypersnapsdk.components.camera.HVFacePreview
import co.belrabex.hypersnapsdk.components.camera.model.FaceStateUIFlow
import co.belrabex.hypersnapsdk.components.camera.model.HVCamConfig
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The video statement module (it needs the camera and the microphone; refusing either ends the workflow): the camera
 * and, once the face is in frame, one statement to say after another. Each is recorded and checked
 * (its selfie for liveness and face match); a failed check ends them. The result goes to the
 * server's log call, then the workflow moves on.
 */
class VideoStatementFragment : VideoStatementFragmentLogic(R.layout.hk_fragment_video_statement) {
    lateinit var binding: VideoStatementBinding
    lateinit var facePreview: HVFacePreview
    lateinit var videoStatementVM: VideoStatementViewModel
    private val mainVM: HyperKycViewModel by activityViewModels()
    private val cameraRequest = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) onPermissionGranted()
        else PermissionDialog().show(CAMERA, null, requireActivity(), CameraPermissionListener(this), true, true)
    }
    private val micRequest = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) onPermissionGranted()
        else PermissionDialog().show(RECORD_AUDIO, null, requireActivity(), MicPermissionListener(this), true, true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.hk_fragment_video_statement, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = VideoStatementBindingFactory(view)
        val state = mainVM.uiState.replayCache.last() as WorkflowUIState.VideoStatement
        videoStatementVM = VideoStatementViewModel(state, mainVM)
        val scope = viewLifecycleOwner.lifecycleScope
        facePreview = HVFacePreview(requireContext(), HVCamConfig(), scope)
        binding.camView.addView(facePreview)
        scope.launch { ObserveUiStateSuspend(this, facePreview, videoStatementVM) }
        onPermissionGranted()
    }

    override fun requestCameraPermission() = cameraRequest.launch(CAMERA)

    /** The statements start once the camera and the microphone may be used; until then they are asked for. */
    override fun onPermissionGranted() {
        if (ContextCompat.checkSelfPermission(requireContext(), CAMERA) != PackageManager.PERMISSION_GRANTED) requestCameraPermission()
        else if (ContextCompat.checkSelfPermission(requireContext(), RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            viewLifecycleOwner.lifecycleScope.launch { runStatements() }
        } else micRequest.launch(RECORD_AUDIO)
    }

    private suspend fun runStatements() {
        val vm = videoStatementVM
        // The statements start once the face is in frame.
        facePreview.uiStateFlow.first { it == FaceStateUIFlow.Detected }
        vm.isRecording = true
        while (!vm.isEndOfStatements()) {
            val text = vm.statement?.text.orEmpty()
            showCurrentStatement()
            // The view model sends audioFormat as the statement's text (the match's ground truth).
            vm.audioFormat = text
            StartStatementCoroutine()
            val wav = File(requireContext().filesDir, vm.statementId + "-converted.wav")
            if (vm.isSpeechToTextMatchEnabled2() && wav.exists()) {
                val audio = withContext(Dispatchers.IO) { with(vm) { wav.path.toBase64() } }
                vm.SpeechToTextMatchCoroutine(viewLifecycleOwner.lifecycleScope, jsonBody(mapOf(
                    "audio" to audio, "groundTruth" to text, "performTextMatch" to "yes"
                )))
            }
            if (!vm.evaluate()) {
                // A failed check restarts the statements (from its restartFrom) until the restarts are used up.
                evaluateResultsContinuation()
                if (vm.restartsExhausted) return else continue
            }
            vm.moveToNextStatement2()
        }
        onRestartsExhausted()
    }

    enum class Severity { ERROR }

    /** The failed check is named under the statement. */
    fun reportFailure(severity: Severity, check: VideoStatementViewModel.CheckType?) {
        binding.tvDesc.text = "$severity: $check"
    }

    fun uiScope() = viewLifecycleOwner.lifecycleScope

    fun showCurrentStatement() {
        binding.tvTitle.text = videoStatementVM.statement?.text.orEmpty()
    }

    /** The statements end (all done, or a failed check without restarts left): the log is sent and the workflow moves on. */
    suspend fun onRestartsExhausted() {
        val vm = videoStatementVM
        StopCameraCoroutine()
        if (vm.isEndOfStatements() && vm.evaluate()) vm.isRecording = false
        vm.sendRequest(vm.config.url + "/logVideoStatement", jsonBody(vm.results), VideoStatementViewModel.ApiCallType.LOG_VIDEO_STATEMENT)
        mainVM.flowForward()
    }

    private fun jsonBody(map: Map<String, Any?>) = Gson().toJson(map).toRequestBody("application/json".toMediaType())
}
