/*
 * Runs the face-capture step of a workflow in HKMainActivity. It either restores a face result
 * saved in a state file, when the data source is flagged enabled, or captures a fresh one. It then
 * stores the result and chooses between moving on, showing an end-state screen or reporting
 * failure. Anything thrown on the way, including a saved error rethrown as HVErrorException, lands
 * in onFailure and is mapped to an error code and message. Code 12 restarts the capture through
 * handleFaceModuleFailure.
 */
package co.belrabex.hyperkyc

import androidx.core.os.bundleOf
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.ui.HKMainActivity
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hyperkyc.utils.stateHandler.HKStateData

internal suspend fun HKMainActivity.startFaceFlow(faceFlowUIState: WorkflowUIState.FaceCapture) {
    runCatching {
        logger.debug {
            """startFaceFlow() called
            """.trimIndent()
        }

        val cachedFaceFlowData: HyperKycData.FaceData = if (viewModel.dataSource.enabled) {
            // The flag is cleared before reading, so the saved result is used for one call only
            // and the next call captures again.
            viewModel.dataSource.enabled = false
            // Restore the face result saved by the low-memory state handler instead of capturing again
            val stateHandler = viewModel.dataSource
            val moduleId = faceFlowUIState.tag
            CoroutineRunner.runOnIO {
                logger.debug {
                    "retrieveState: called for ${HyperKycData.FaceData::class.java.canonicalName} with moduleId=[$moduleId]"
                }
                val file = stateHandler.getStateFile(moduleId)
                if (!file.exists()) {
                    stateHandler.throwOnRetrievalFailure()
                }
                // Unreadable or malformed JSON gives a null stateData instead of an exception,
                // which leaves the outcome to the checks below.
                val stateData: HKStateData? = runCatching {
                    stateHandler.gson.fromJson(file.readText(), HKStateData::class.java)
                }.getOrNull()
                logger.debug { "retrieveState: hvData from file: $stateData" }

                val faceData = runCatching {
                    stateData?.let { (_, hvResponse) ->
                        hvResponse?.let { HyperKycData.FaceData.from(stateHandler.gson, it) }
                    }
                }.onFailure { e ->
                    logger.error {
                        "retrieveState: Unable to parse JSON for ${HyperKycData.FaceData::class.simpleName}. File: ${file.name} ${e.localizedMessage?.let { "\n$it" } ?: ""}"
                    }
                }.getOrNull()

                // Storage is cleared before any saved error is rethrown, so a restored error is
                // also consumed once.
                stateHandler.clearStorage()

                if (stateData != null) {
                    val hvError = stateData.hvError
                    if (hvError != null) {
                        // Rethrowing a saved error sends it to the same onFailure handling as an
                        // error from a live capture.
                        throw HVErrorException(hvError, stateData.hvResponse)
                    }
                }
                // When the file held no usable face response, the result falls back to
                // throwOnRetrievalFailure.
                faceData ?: stateHandler.throwOnRetrievalFailure()
            }
        } else {
            val version = hyperKycConfig.transactionId
            val result = UIConfigProvider.captureFace(
                context = this@startFaceFlow,
                version = version, faceState = faceFlowUIState)
            HyperKycData.FaceData.from(viewModel.gson, result)
        }
        viewModel.updateFaceData(faceFlowUIState, cachedFaceFlowData)
        showFragment(LoadingFragment(), bundleOf("textConfigs" to faceFlowUIState.textConfigs))

        // Comparing with true turns a null result from resolveFlag into false.
        val showEndState = viewModel.resolveFlag(
            faceFlowUIState.showEndState,
            false
        ) == true

        val showEndStateForSuccess: Boolean? =
            viewModel.resolveFlag(faceFlowUIState.isSuccess, null)

        val isSuccess = cachedFaceFlowData.isSuccess(allowedStatusCodes = faceFlowUIState.allowedStatusCodes)
        // With liveness disabled, the flow continues whatever isSuccess or the end-state flag say.
        if(faceFlowUIState.disableLiveness) {
            flowForwardOrFinish()
            return
        }

        // The end-state screen takes precedence over isSuccess, and its callback reports failure
        // with code 104.
        if (showEndState) {
            showEndStateScreen(false, showEndStateForSuccess, isSuccess) {
                handleModuleFailure("startFaceFlow", Throwable(cachedFaceFlowData.errorMessage()), 104, null)
            }
            return
        }

        if(isSuccess) {
            flowForwardOrFinish()
            return
        }

        handleModuleFailure("startFaceFlow", Throwable(cachedFaceFlowData.errorMessage()), 104, null)
        return
    }.onFailure { t ->
        logger.error { "startFaceFlow() onFailure called with: t = [$t]" }
        // The code stays 104 unless an HVErrorException carries an SDK error code. For example,
        // errorCode 12 routes to a retry instead of a failure report.
        var code: Int = 104
        var message: String? = null
        if (t is HVErrorException) {
            t.hvResponse?.let { hvResponse ->
                val result = HyperKycData.FaceData.from(viewModel.gson, hvResponse)
                // With SDK error code 3 the face result is not stored in hyperKycData, though its
                // error message is still used.
                if (t.sdkError?.errorCode != 3)
                    viewModel.hyperKycData.setFaceResult(HyperKycData.FaceResult(faceFlowUIState.tag, result))
                message = result.errorMessage(t.sdkError?.errorMessage)
            }

            // Without an attached response, or without a message derived from it, the raw SDK
            // error message is used.
            if (message == null)
                message = t.sdkError?.errorMessage
            t.sdkError?.errorCode?.let { code = it }
        }
        if (code == 12) {
            handleFaceModuleFailure(faceFlowUIState)
        } else {
            handleModuleFailure("startFaceFlow", t, code, message)
        }
    }
}

private fun HKMainActivity.handleFaceModuleFailure(faceFlowUIState: WorkflowUIState.FaceCapture) {
    logger.debug { "handleFaceModuleFailure() called with faceFlowUIState = $faceFlowUIState" }
    // The retry runs in a newly launched main-thread coroutine rather than inside the failing
    // call.
    launchOnMain {
        startFaceFlow(faceFlowUIState)
    }
}
