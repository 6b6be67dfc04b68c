/*
 * Drives a video statement's face check from preview events, using the view model's flags and
 * timer as shared state. A detected face cancels any pending out-of-frame timer, marks the check
 * active unless it is already completed, and requests a picture until one is captured. When
 * detection is enabled, a lost face restarts the timer so ResetFlagsTask runs after the configured
 * out-of-frame time. A capture event records the image and hands the event to the view model on
 * the main thread.
 */
package co.belrabex.hyperkyc

import android.app.Application
import android.os.Build
import co.belrabex.hypersnapsdk.components.camera.HVFacePreview
import co.belrabex.hypersnapsdk.components.camera.model.FaceStateUIFlow
import java.util.Timer
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.logging.Logger

/**
 * Reacts to face state updates coming from the preview.
 */
internal class FaceStateCollector(
    private val viewModel: VideoStatementViewModel,
    private val preview: HVFacePreview
) : FlowCollector<FaceStateUIFlow?> {
    
    /**
     * The Detected and NotDetected branches act only while the view model is checking, but
     * FaceCapture does not. A null value or any other state falls through to the empty else.
     */
    override suspend fun emit(value: FaceStateUIFlow?) {
        when (value) {
            is FaceStateUIFlow.Detected -> {
                if (viewModel.isChecking) {
                    // This cancels a reset scheduled by an earlier NotDetected, so a face that
                    // returns in time keeps the check going.
                    viewModel.timer?.cancel()
                    
                    if (!viewModel.isCompleted) {
                        viewModel.isActive = true
                    }
                    
                    // isCaptured is set only in the FaceCapture branch, so repeated Detected
                    // events can call clickPicture again until that capture arrives.
                    if (!viewModel.isCaptured) {
                        preview.clickPicture()
                    }
                }
            }
            
            is FaceStateUIFlow.NotDetected -> {
                if (viewModel.isFaceDetectionEnabled()) {
                    if (viewModel.isChecking) {
                        // The old timer is cancelled before a new one replaces it, so only the
                        // latest out-of-frame countdown can fire.
                        viewModel.timer?.cancel()
                        viewModel.timer = Timer()
                        val timer = viewModel.timer
                        if (timer != null) {
                            val task = ResetFlagsTask(viewModel)

                            // Debug log for the face detection timeout lookup
                            val level = Logger.LogLevel.DEBUG
                            val logger = Logger.getInstance()
                            val builder = StringBuilder()
                            // The tag is the caller's simple class name, falling back to the view
                            // model's canonical name and then N/A. Anonymous suffixes are
                            // stripped, and before API 26 the tag is cut to 23 characters, the
                            // Android log tag limit on those releases.
                            var tag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
                                ?.className
                                ?.substringAfterLast('.')
                                ?: VideoStatementViewModel::class.java.canonicalName
                                ?: "N/A"
                            val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
                            if (matcher.find()) {
                                tag = matcher.replaceAll("")
                            }
                            if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
                                tag = tag.substring(0, 23)
                            }
                            if (!LogUtils.appendAndLog(builder, tag, " - getFaceDetectionTimeout() called ", logger, level)) {
                                val packageName = runCatching {
                                    (Class.forName("android.app.AppGlobals")
                                        .getMethod("getInitialApplication")
                                        .invoke(null) as Application).packageName
                                }.getOrDefault("")
                                if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                                    var logcatTag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
                                        ?.className
                                        ?.substringAfterLast('.')
                                        ?: VideoStatementViewModel::class.java.canonicalName
                                        ?: "N/A"
                                    val logcatMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(logcatTag)
                                    if (logcatMatcher.find()) {
                                        logcatTag = logcatMatcher.replaceAll("")
                                    }
                                    if (logcatTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                                        logcatTag = logcatTag.substring(0, 23)
                                    }
                                }
                            }

                            // For example, a maxOutOfFrameTime of 5000 fires the reset after five
                            // seconds. A missing statement, checks, face detection config or value
                            // gives 2000 ms.
                            val timeout = viewModel.statement
                                ?.checks
                                ?.faceDetection
                                ?.maxOutOfFrameTime ?: 2000L
                            timer.schedule(task, timeout)
                        }
                    }
                }
            }
            
            is FaceStateUIFlow.FaceCapture -> {
                viewModel.isCaptured = true
                
                if (viewModel.shouldSaveImage) {
                    // imageUri becomes empty when the event has no URI, and in that case addImage
                    // below is skipped.
                    viewModel.imageUri = value.fullImageUri ?: ""
                }
                
                value.fullImageUri?.let { viewModel.addImage(it) }
                
                // Only this call moves to the main dispatcher; the flag and image updates above
                // run in the collector's context.
                withContext(Dispatchers.Main) {
                    viewModel.handleFaceCapture(value)
                }
            }
            
            FaceStateUIFlow.CameraClosed -> {
                // Camera was closed
            }
            
            else -> {}
        }
    }
}
